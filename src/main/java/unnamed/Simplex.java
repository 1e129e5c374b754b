/*
 * Runs the simplex steps of a closest-point search between two shapes. readCache seeds up to three
 * vertices from cached indexes. solve2 or solve3, chosen by count, shrink them to the sub-simplex
 * nearest the origin and set barycentric weights. getSearchDirection then points at the origin for
 * the next support point, and getWitnessPoints blends the shape points with those weights.
 * writeCache stores the indexes and a size metric for the next query's readCache.
 */
package unnamed;

/**
 * The simplex of the distance query in DistanceSolver: up to three points of the Minkowski
 * difference B - A. Each vertex keeps pointA = point on A, pointB = point on B,
 * point = pointB - pointA, weight = barycentric weight, indexA/indexB = vertex indexes.
 */
public final class Simplex {
    public final SimplexVertex[] vertices = new SimplexVertex[3];
    public int count;

    /**
     * Scratch edges shared by getMetric, getSearchDirection, solve2 and solve3; each method writes
     * them before reading, so no value carries between calls.
     */
    private final Vec2 e12 = new Vec2();
    private final Vec2 e13 = new Vec2();
    private final Vec2 e23 = new Vec2();
    private final Vec2 scratch = new Vec2();

    public Simplex() {
        for (int i = 0; i < vertices.length; i++) {
            vertices[i] = new SimplexVertex();
        }
    }

    /**
     * Restarts from the vertices cached in info. The cache is dropped when its size measure changed
     * by more than a factor of two, or is degenerate; then the first vertices of both shapes seed it.
     */
    public final void readCache(ContactInfo info, Shape shapeA, Transform xfA, Shape shapeB, Transform xfB) {
        count = info.pointCount;
        for (int i = 0; i < count; i++) {
            load(vertices[i], info.indexA[i], info.indexB[i], shapeA, xfA, shapeB, xfB);
        }
        if (count > 1) {
            float cached = info.separation;
            float metric = getMetric();
            // With a cached size of 4, a metric below 2 or above 8 drops the cache. A near-zero
            // metric (collapsed segment or flat triangle) drops it too.
            if (metric < 0.5f * cached || 2.0f * cached < metric || metric < 1.1920929E-7f) {
                count = 0;
            }
        }
        // Reached when info held no points or the cache was dropped.
        if (count == 0) {
            load(vertices[0], 0, 0, shapeA, xfA, shapeB, xfB);
            count = 1;
        }
    }

    private static void load(SimplexVertex v, int indexA, int indexB, Shape shapeA, Transform xfA, Shape shapeB, Transform xfB) {
        v.indexA = indexA;
        v.indexB = indexB;
        Transform.transformPoint(xfA, shapeA.vertices[indexA], v.pointA);
        Transform.transformPoint(xfB, shapeB.vertices[indexB], v.pointB);
        // Support points are moved to world space first, so point is B minus A in world
        // coordinates. The weight is reset because solve2 or solve3 sets it.
        v.point.setDifference(v.pointB, v.pointA);
        v.weight = 0.0f;
    }

    public final void writeCache(ContactInfo info) {
        // info.separation holds the metric, not a distance; readCache compares a fresh metric
        // against it.
        info.separation = getMetric();
        info.pointCount = count;
        for (int i = 0; i < count; i++) {
            info.indexA[i] = vertices[i].indexA;
            info.indexB[i] = vertices[i].indexB;
        }
    }

    private float getMetric() {
        switch (count) {
            case 2:
                return FrameSequence.distance(vertices[0].point, vertices[1].point);
            case 3:
                e12.setDifference(vertices[1].point, vertices[0].point);
                e13.setDifference(vertices[2].point, vertices[0].point);
                // The cross product of two edges is twice the signed triangle area, positive for
                // counterclockwise vertex order.
                return Vec2.cross(e12, e13);
            default:
                return 0.0f;
        }
    }

    /**
     * The point of the simplex closest to the origin (zero once it holds the origin).
     */
    public final void getClosestPoint(Vec2 out) {
        switch (count) {
            case 1:
                out.copyFrom(vertices[0].point);
                break;
            case 2:
                out.setScaled(vertices[0].point, vertices[0].weight);
                scratch.setScaled(vertices[1].point, vertices[1].weight);
                out.add(scratch);
                break;
            // Count 3 is kept by solve3 only when the origin lies inside the triangle, so the
            // closest point is the origin itself.
            default:
                out.setZero();
                break;
        }
    }

    /**
     * Direction from the simplex towards the origin.
     */
    public final void getSearchDirection(Vec2 out) {
        switch (count) {
            case 1:
                out.copyFrom(vertices[0].point);
                out.negate();
                break;
            case 2:
                e12.setDifference(vertices[1].point, vertices[0].point);
                // The sign tells on which side of the segment the origin lies.
                if (Vec2.cross(vertices[0].point, e12) > 0.0f) {
                    // Turning e12 a quarter-turn counterclockwise gives the normal on the origin's
                    // side. With w1 = (1,-1) and w2 = (1,1), e12 = (0,2) and the cross product is
                    // 2, so out = (-2,0), pointing back to the origin.
                    out.set(-e12.yComponent, e12.xComponent);
                } else {
                    out.set(e12.yComponent, -e12.xComponent);
                }
                break;
            default:
                out.setZero();
                break;
        }
    }

    public final void getWitnessPoints(Vec2 pointA, Vec2 pointB) {
        switch (count) {
            case 1:
                pointA.copyFrom(vertices[0].pointA);
                pointB.copyFrom(vertices[0].pointB);
                break;
            case 2:
                pointA.setScaled(vertices[0].pointA, vertices[0].weight);
                scratch.setScaled(vertices[1].pointA, vertices[1].weight);
                pointA.add(scratch);
                pointB.setScaled(vertices[0].pointB, vertices[0].weight);
                scratch.setScaled(vertices[1].pointB, vertices[1].weight);
                pointB.add(scratch);
                break;
            case 3:
                pointA.setScaled(vertices[0].pointA, vertices[0].weight);
                scratch.setScaled(vertices[1].pointA, vertices[1].weight);
                pointA.add(scratch);
                scratch.setScaled(vertices[2].pointA, vertices[2].weight);
                pointA.add(scratch);
                // When three vertices remain, the origin is inside the difference and the shapes
                // overlap, so one point serves for both.
                pointB.copyFrom(pointA);
                break;
        }
    }

    /**
     * Reduces a segment to the part closest to the origin: one end, or the segment with weights.
     */
    public final void solve2() {
        Vec2 w1 = vertices[0].point;
        Vec2 w2 = vertices[1].point;
        e12.setDifference(w2, w1);
        // d1 and d2 are the unnormalised weights of w1 and w2. With w1 = (1,-1) and w2 = (1,1),
        // both are 2, so the weights are 0.5 each and the closest point is (1,0).
        float d2 = -Vec2.dot(w1, e12);
        if (d2 <= 0.0f) {
            vertices[0].weight = 1.0f;
            count = 1;
            return;
        }
        float d1 = Vec2.dot(w2, e12);
        if (d1 <= 0.0f) {
            vertices[1].weight = 1.0f;
            // The surviving vertex is moved into slot 0 because every count-1 reader uses
            // vertices[0].
            vertices[0].copyFrom(vertices[1]);
            count = 1;
            return;
        }
        float inv = 1.0f / (d1 + d2);
        vertices[0].weight = d1 * inv;
        vertices[1].weight = d2 * inv;
        count = 2;
    }

    /**
     * Reduces a triangle to the vertex, edge or whole triangle whose region holds the origin.
     */
    public final void solve3() {
        SimplexVertex v1 = vertices[0], v2 = vertices[1], v3 = vertices[2];
        Vec2 w1 = v1.point, w2 = v2.point, w3 = v3.point;
        e12.setDifference(w2, w1);
        e13.setDifference(w3, w1);
        e23.setDifference(w3, w2);
        // Each pair is the unnormalised barycentric weights of the origin's projection on one
        // edge. Multiplying by n makes t1, t2 and t3 positive inside the triangle whatever its
        // winding.
        float d12a = Vec2.dot(w2, e12), d12b = -Vec2.dot(w1, e12);
        float d13a = Vec2.dot(w3, e13), d13b = -Vec2.dot(w1, e13);
        float d23a = Vec2.dot(w3, e23), d23b = -Vec2.dot(w2, e23);
        float n = Vec2.cross(e12, e13);
        float t1 = n * Vec2.cross(w2, w3);
        float t2 = n * Vec2.cross(w3, w1);
        float t3 = n * Vec2.cross(w1, w2);

        // The Voronoi regions are tested vertex, edge, vertex, vertex, edge, interior. The first
        // match wins, so the interior case is reached only when no vertex or edge region holds the
        // origin.
        if (d12b <= 0.0f && d13b <= 0.0f) {
            v1.weight = 1.0f;
            count = 1;
        } else if (d12a > 0.0f && d12b > 0.0f && t3 <= 0.0f) {
            float inv = 1.0f / (d12a + d12b);
            v1.weight = d12a * inv;
            v2.weight = d12b * inv;
            count = 2;
        } else if (d13a > 0.0f && d13b > 0.0f && t2 <= 0.0f) {
            float inv = 1.0f / (d13a + d13b);
            v1.weight = d13a * inv;
            v3.weight = d13b * inv;
            // v3 is moved into slot 1 so the kept edge sits in the first two slots, where count-2
            // readers look.
            v2.copyFrom(v3);
            count = 2;
        } else if (d12a <= 0.0f && d23b <= 0.0f) {
            v2.weight = 1.0f;
            v1.copyFrom(v2);
            count = 1;
        } else if (d13a <= 0.0f && d23a <= 0.0f) {
            v3.weight = 1.0f;
            v1.copyFrom(v3);
            count = 1;
        } else if (d23a > 0.0f && d23b > 0.0f && t1 <= 0.0f) {
            float inv = 1.0f / (d23a + d23b);
            v2.weight = d23a * inv;
            v3.weight = d23b * inv;
            // The kept edge becomes (w3, w2) in slots 0 and 1. Its weights travel with the copied
            // vertices, so the blend is unchanged.
            v1.copyFrom(v3);
            count = 2;
        } else {
            // The origin lies inside, so each weight is one vertex's share of the combined signed
            // area.
            float inv = 1.0f / (t1 + t2 + t3);
            v1.weight = t1 * inv;
            v2.weight = t2 * inv;
            v3.weight = t3 * inv;
            count = 3;
        }
    }
}
