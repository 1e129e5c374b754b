package unnamed;

/**
 * The simplex of the distance query in ContactSolver2: up to three points of the Minkowski
 * difference B - A. Each vertex keeps position = point on A, velocity = point on B,
 * acceleration = velocity - position, mass = barycentric weight, width/height = vertex indexes.
 */
public final class Simplex {
    public final BodyState2[] vertices = new BodyState2[3];
    public int count;

    private final Vec2 e12 = new Vec2();
    private final Vec2 e13 = new Vec2();
    private final Vec2 e23 = new Vec2();
    private final Vec2 scratch = new Vec2();

    public Simplex() {
        for (int i = 0; i < vertices.length; i++) {
            vertices[i] = new BodyState2();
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
            if (metric < 0.5f * cached || 2.0f * cached < metric || metric < 1.1920929E-7f) {
                count = 0;
            }
        }
        if (count == 0) {
            load(vertices[0], 0, 0, shapeA, xfA, shapeB, xfB);
            count = 1;
        }
    }

    private static void load(BodyState2 v, int indexA, int indexB, Shape shapeA, Transform xfA, Shape shapeB, Transform xfB) {
        v.width = indexA;
        v.height = indexB;
        Transform.transformPoint(xfA, shapeA.vertices[indexA], v.position);
        Transform.transformPoint(xfB, shapeB.vertices[indexB], v.velocity);
        v.acceleration.setDifference(v.velocity, v.position);
        v.mass = 0.0f;
    }

    public final void writeCache(ContactInfo info) {
        info.separation = getMetric();
        info.pointCount = count;
        for (int i = 0; i < count; i++) {
            info.indexA[i] = vertices[i].width;
            info.indexB[i] = vertices[i].height;
        }
    }

    private float getMetric() {
        switch (count) {
            case 2:
                return FrameSequence.distance(vertices[0].acceleration, vertices[1].acceleration);
            case 3:
                e12.setDifference(vertices[1].acceleration, vertices[0].acceleration);
                e13.setDifference(vertices[2].acceleration, vertices[0].acceleration);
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
                out.copyFrom(vertices[0].acceleration);
                break;
            case 2:
                out.setScaled(vertices[0].acceleration, vertices[0].mass);
                scratch.setScaled(vertices[1].acceleration, vertices[1].mass);
                out.add(scratch);
                break;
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
                out.copyFrom(vertices[0].acceleration);
                out.negate();
                break;
            case 2:
                e12.setDifference(vertices[1].acceleration, vertices[0].acceleration);
                // The sign tells on which side of the segment the origin lies.
                if (Vec2.cross(vertices[0].acceleration, e12) > 0.0f) {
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
                pointA.copyFrom(vertices[0].position);
                pointB.copyFrom(vertices[0].velocity);
                break;
            case 2:
                pointA.setScaled(vertices[0].position, vertices[0].mass);
                scratch.setScaled(vertices[1].position, vertices[1].mass);
                pointA.add(scratch);
                pointB.setScaled(vertices[0].velocity, vertices[0].mass);
                scratch.setScaled(vertices[1].velocity, vertices[1].mass);
                pointB.add(scratch);
                break;
            case 3:
                pointA.setScaled(vertices[0].position, vertices[0].mass);
                scratch.setScaled(vertices[1].position, vertices[1].mass);
                pointA.add(scratch);
                scratch.setScaled(vertices[2].position, vertices[2].mass);
                pointA.add(scratch);
                pointB.copyFrom(pointA);
                break;
        }
    }

    /**
     * Reduces a segment to the part closest to the origin: one end, or the segment with weights.
     */
    public final void solve2() {
        Vec2 w1 = vertices[0].acceleration;
        Vec2 w2 = vertices[1].acceleration;
        e12.setDifference(w2, w1);
        float d2 = -Vec2.dot(w1, e12);
        if (d2 <= 0.0f) {
            vertices[0].mass = 1.0f;
            count = 1;
            return;
        }
        float d1 = Vec2.dot(w2, e12);
        if (d1 <= 0.0f) {
            vertices[1].mass = 1.0f;
            vertices[0].copyFrom(vertices[1]);
            count = 1;
            return;
        }
        float inv = 1.0f / (d1 + d2);
        vertices[0].mass = d1 * inv;
        vertices[1].mass = d2 * inv;
        count = 2;
    }

    /**
     * Reduces a triangle to the vertex, edge or whole triangle whose region holds the origin.
     */
    public final void solve3() {
        BodyState2 v1 = vertices[0], v2 = vertices[1], v3 = vertices[2];
        Vec2 w1 = v1.acceleration, w2 = v2.acceleration, w3 = v3.acceleration;
        e12.setDifference(w2, w1);
        e13.setDifference(w3, w1);
        e23.setDifference(w3, w2);
        float d12a = Vec2.dot(w2, e12), d12b = -Vec2.dot(w1, e12);
        float d13a = Vec2.dot(w3, e13), d13b = -Vec2.dot(w1, e13);
        float d23a = Vec2.dot(w3, e23), d23b = -Vec2.dot(w2, e23);
        float n = Vec2.cross(e12, e13);
        float t1 = n * Vec2.cross(w2, w3);
        float t2 = n * Vec2.cross(w3, w1);
        float t3 = n * Vec2.cross(w1, w2);

        if (d12b <= 0.0f && d13b <= 0.0f) {
            v1.mass = 1.0f;
            count = 1;
        } else if (d12a > 0.0f && d12b > 0.0f && t3 <= 0.0f) {
            float inv = 1.0f / (d12a + d12b);
            v1.mass = d12a * inv;
            v2.mass = d12b * inv;
            count = 2;
        } else if (d13a > 0.0f && d13b > 0.0f && t2 <= 0.0f) {
            float inv = 1.0f / (d13a + d13b);
            v1.mass = d13a * inv;
            v3.mass = d13b * inv;
            v2.copyFrom(v3);
            count = 2;
        } else if (d12a <= 0.0f && d23b <= 0.0f) {
            v2.mass = 1.0f;
            v1.copyFrom(v2);
            count = 1;
        } else if (d13a <= 0.0f && d23a <= 0.0f) {
            v3.mass = 1.0f;
            v1.copyFrom(v3);
            count = 1;
        } else if (d23a > 0.0f && d23b > 0.0f && t1 <= 0.0f) {
            float inv = 1.0f / (d23a + d23b);
            v2.mass = d23a * inv;
            v3.mass = d23b * inv;
            v1.copyFrom(v3);
            count = 2;
        } else {
            float inv = 1.0f / (t1 + t2 + t3);
            v1.mass = t1 * inv;
            v2.mass = t2 * inv;
            v3.mass = t3 * inv;
            count = 3;
        }
    }
}
