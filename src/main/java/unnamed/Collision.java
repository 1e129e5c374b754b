/*
 * Tests two shapes for touching and builds contact manifolds for circle–circle, polygon–circle and
 * polygon–polygon pairs. The single shared instance reuses its scratch vectors, clip buffers and
 * distance-query objects on every call, so overlapping or concurrent calls would overwrite each
 * other's state. The boolean test runs DistanceSolver with radii included and an emptied cache.
 * Each manifold builder clears pointCount first, so a manifold left at zero points means no
 * contact. The polygon pair calls maxSeparation in both directions, picks a reference face, finds
 * the incident edge on the other polygon, clips it with clipSegment and keeps the points within
 * the combined radius.
 */
package unnamed;

/**
 * Overlap test and manifold builders for the room's shapes. Manifolds follow the convention the
 * solvers read: Manifold.localNormal holds the reference face normal (zero for two circles) and
 * Manifold.localPoint the reference point, both in the reference shape's frame.
 */
public final class Collision {
    /**
     * Every method works on the fields below, which hold nothing meaningful between calls.
     */
    public static final Collision instance = new Collision();

    /**
     * Its pointCount is set to zero before each query, so no earlier simplex carries over between
     * evaluate calls.
     */
    private final ContactInfo cache = new ContactInfo();
    private final ContactState distanceInput = new ContactState();
    private final RopeSegment distanceOutput = new RopeSegment();

    /**
     * worldA and worldB also serve as plain difference vectors in collidePolygonAndCircle, so
     * their meaning changes from step to step.
     */
    private final Vec2 worldA = new Vec2();
    private final Vec2 worldB = new Vec2();
    private final Vec2 local = new Vec2();
    private final Vec2 normal = new Vec2();
    private final Vec2 tangent = new Vec2();
    private final Vec2 localTangent = new Vec2();
    private final Vec2 planePoint = new Vec2();
    /**
     * incident holds the two world-space vertices of the incident edge; clip1 and clip2 hold the
     * results of the first and second side-plane clips.
     */
    private final PoseState[] incident = { new PoseState(), new PoseState() };
    private final PoseState[] clip1 = { new PoseState(), new PoseState() };
    private final PoseState[] clip2 = { new PoseState(), new PoseState() };
    /**
     * Second result of maxSeparation, read right after each call and before the next call
     * overwrites it.
     */
    private int bestEdge;

    /**
     * True when the two shapes, radii included, touch or overlap.
     */
    public final boolean evaluate(CollisionShape shapeA, CollisionShape shapeB, Transform xfA, Transform xfB) {
        distanceInput.proxyA.set(shapeA);
        distanceInput.proxyB.set(shapeB);
        distanceInput.transformA.copyFrom(xfA);
        distanceInput.transformB.copyFrom(xfB);
        distanceInput.useRadii = true;
        cache.pointCount = 0;
        DistanceSolver.instance.solve(distanceOutput, cache, distanceInput);
        // The tolerance is ten times float epsilon, about 1.19e-6, so shapes a hair apart still
        // count as touching.
        return distanceOutput.distance < 10.0f * 1.1920929E-7f;
    }

    public final void collideCircles(Manifold manifold, CircleShape circleA, Transform xfA, CircleShape circleB, Transform xfB) {
        manifold.pointCount = 0;
        Transform.transformPoint(xfA, circleA.center, worldA);
        Transform.transformPoint(xfB, circleB.center, worldB);
        float radius = circleA.radius + circleB.radius;
        // Squared distances avoid a square root: centres 3 apart with radii 1 and 1.5 give 9 >
        // 6.25, so the manifold stays empty.
        if (FrameSequence.squaredDistance(worldA, worldB) > radius * radius) {
            return;
        }
        // Type 0 marks a circles manifold: localPoint is A's centre in A's frame and the single
        // point is B's centre in B's frame.
        manifold.type = 0;
        manifold.localNormal.setZero();
        manifold.localPoint.copyFrom(circleA.center);
        manifold.points[0].localPoint.copyFrom(circleB.center);
        manifold.points[0].id.reset();
        manifold.pointCount = 1;
    }

    public final void collidePolygonAndCircle(Manifold manifold, PolygonShape polygon, Transform xfA, CircleShape circle, Transform xfB) {
        manifold.pointCount = 0;
        // The circle's centre in the polygon's frame.
        Transform.transformPoint(xfB, circle.center, worldB);
        Transform.inverseTransformPoint(xfA, worldB, local);
        float radius = polygon.radius + circle.radius;
        int count = polygon.vertexCount;

        // Finds the face the centre lies farthest outside; any face farther than the combined
        // radius proves there is no contact.
        int edge = 0;
        float separation = -Float.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            worldA.setDifference(local, polygon.vertices[i]);
            float s = Vec2.dot(polygon.normals[i], worldA);
            if (s > radius) {
                return;
            }
            if (s > separation) {
                separation = s;
                edge = i;
            }
        }
        Vec2 v1 = polygon.vertices[edge];
        // The edge after the last vertex wraps back to vertex 0, closing the polygon.
        Vec2 v2 = polygon.vertices[edge + 1 < count ? edge + 1 : 0];

        if (separation < 1.1920929E-7f) {
            // The centre is inside the polygon: push out through the nearest face.
            manifold.localNormal.copyFrom(polygon.normals[edge]);
            manifold.localPoint.setSum(v1, v2);
            manifold.localPoint.scale(0.5f);
        } else {
            // u1 and u2 project the centre onto the edge from each end; a non-positive value means
            // the centre lies beyond that end. For an edge from (0,0) to (2,0) and centre (-1,1),
            // u1 is -2, so v1 is the nearest feature.
            worldA.setDifference(local, v1);
            worldB.setDifference(v2, v1);
            float u1 = Vec2.dot(worldA, worldB);
            worldA.setDifference(local, v2);
            worldB.setDifference(v1, v2);
            float u2 = Vec2.dot(worldA, worldB);
            if (u1 <= 0.0f || u2 <= 0.0f) {
                // Nearest to a corner: the normal points from the corner to the centre.
                Vec2 corner = u1 <= 0.0f ? v1 : v2;
                if (FrameSequence.squaredDistance(local, corner) > radius * radius) {
                    return;
                }
                manifold.localNormal.setDifference(local, corner);
                manifold.localNormal.normalize();
                manifold.localPoint.copyFrom(corner);
            } else {
                planePoint.setSum(v1, v2);
                planePoint.scale(0.5f);
                worldA.setDifference(local, planePoint);
                // Distance of the centre from the face line, measured from the face midpoint along
                // the face normal.
                if (Vec2.dot(worldA, polygon.normals[edge]) > radius) {
                    return;
                }
                manifold.localNormal.copyFrom(polygon.normals[edge]);
                manifold.localPoint.copyFrom(planePoint);
            }
        }
        // Type 1 makes the polygon the reference: normal and point lie in its frame, and the
        // contact point is the circle centre in the circle's frame.
        manifold.type = 1;
        manifold.points[0].localPoint.copyFrom(circle.center);
        manifold.points[0].id.reset();
        manifold.pointCount = 1;
    }

    /**
     * Polygon against polygon: the face of greatest separation on either polygon is the reference,
     * the most opposed face of the other is clipped against its side planes.
     */
    public final void evaluate(Manifold manifold, PolygonShape polyA, Transform xfA, PolygonShape polyB, Transform xfB) {
        manifold.pointCount = 0;
        float totalRadius = polyA.radius + polyB.radius;
        // A's separation is checked before B's search runs, so a clear gap on one of A's faces
        // skips the second loop.
        float separationA = maxSeparation(polyA, xfA, polyB, xfB);
        int edgeA = bestEdge;
        if (separationA > totalRadius) {
            return;
        }
        float separationB = maxSeparation(polyB, xfB, polyA, xfA);
        int edgeB = bestEdge;
        if (separationB > totalRadius) {
            return;
        }

        PolygonShape poly1, poly2;
        Transform xf1, xf2;
        int edge1, flip;
        // B's face wins only when clearly better, so the choice does not flicker between frames.
        if (separationB > 0.98f * separationA + 0.001f) {
            // Type 2 with flip 1 means B holds the reference face and the stored contact points
            // lie in A's frame.
            poly1 = polyB; poly2 = polyA; xf1 = xfB; xf2 = xfA; edge1 = edgeB; flip = 1;
            manifold.type = 2;
        } else {
            poly1 = polyA; poly2 = polyB; xf1 = xfA; xf2 = xfB; edge1 = edgeA; flip = 0;
            manifold.type = 1;
        }

        // Incident edge: the face of poly2 whose normal is most opposed to the reference normal.
        Mat2.mulVec(xf1.orientation, poly1.normals[edge1], worldA);
        // The reference normal goes to world space and then into poly2's frame, so it can be
        // compared directly with poly2's own normals.
        Mat2.mulTransVec(xf2.orientation, worldA, local);
        int count2 = poly2.vertexCount;
        int incidentEdge = 0;
        float minDot = Float.MAX_VALUE;
        for (int i = 0; i < count2; i++) {
            float dot = Vec2.dot(local, poly2.normals[i]);
            if (dot < minDot) {
                minDot = dot;
                incidentEdge = i;
            }
        }
        int i2 = incidentEdge + 1 < count2 ? incidentEdge + 1 : 0;
        Transform.transformPoint(xf2, poly2.vertices[incidentEdge], incident[0].position);
        // Each incident vertex records the reference edge and the incident edge and vertex it came
        // from, giving contact ids that can be matched across steps.
        setFeatures(incident[0], edge1, incidentEdge, 0);
        Transform.transformPoint(xf2, poly2.vertices[i2], incident[1].position);
        setFeatures(incident[1], edge1, i2, 1);

        int count1 = poly1.vertexCount;
        Vec2 v11 = poly1.vertices[edge1];
        Vec2 v12 = poly1.vertices[edge1 + 1 < count1 ? edge1 + 1 : 0];
        localTangent.setDifference(v12, v11);
        localTangent.normalize();
        planePoint.setSum(v11, v12);
        planePoint.scale(0.5f);
        Mat2.mulVec(xf1.orientation, localTangent, tangent);
        normal.setPerpendicular(tangent);
        Transform.transformPoint(xf1, v11, worldA);
        Transform.transformPoint(xf1, v12, worldB);
        // frontOffset places the reference face along normal; the side offsets place planes at
        // each end of the edge, widened by the combined radius.
        float frontOffset = Vec2.dot(normal, worldA);
        float sideOffset1 = -Vec2.dot(tangent, worldA) + totalRadius;
        float sideOffset2 = Vec2.dot(tangent, worldB) + totalRadius;

        // With the tangent negated, the first clip keeps points on v12's side of the plane at v11;
        // negating again restores it for the plane at v12.
        tangent.negate();
        int clipped = clipSegment(clip1, incident, tangent, sideOffset1);
        tangent.negate();
        // Fewer than two points after either clip means the incident edge misses the reference
        // face, and the manifold stays empty.
        if (clipped < 2) {
            return;
        }
        if (clipSegment(clip2, clip1, tangent, sideOffset2) < 2) {
            return;
        }

        manifold.localNormal.setPerpendicular(localTangent);
        manifold.localPoint.copyFrom(planePoint);
        int pointCount = 0;
        for (int i = 0; i < 2; i++) {
            // Keeps points whose separation from the reference face is at most the combined
            // radius: with totalRadius 0.02, separations of -0.01 or 0.02 are kept and 0.03 is
            // dropped.
            if (Vec2.dot(normal, clip2[i].position) - frontOffset <= totalRadius) {
                ManifoldPoint point = manifold.points[pointCount];
                // Points are stored in the incident shape's frame, and their ids carry the flip so
                // the two orderings of a pair stay distinct.
                Transform.inverseTransformPoint(xf2, clip2[i].position, point.localPoint);
                point.id.copyFrom(clip2[i].bounds);
                point.id.stats.flip = flip;
                pointCount++;
            }
        }
        manifold.pointCount = pointCount;
    }

    private static void setFeatures(PoseState vertex, int referenceEdge, int incidentEdge, int incidentVertex) {
        FeatureSet features = vertex.bounds.stats;
        features.referenceEdge = referenceEdge;
        features.incidentEdge = incidentEdge;
        features.incidentVertex = incidentVertex;
        // flip starts at 0 here; the manifold loop sets it afterwards when B holds the reference
        // face.
        features.flip = 0;
    }

    /**
     * Largest separation of poly2 from any face of poly1; the face goes to bestEdge.
     */
    private float maxSeparation(PolygonShape poly1, Transform xf1, PolygonShape poly2, Transform xf2) {
        float best = -Float.MAX_VALUE;
        bestEdge = 0;
        // For each face of poly1, the vertex of poly2 lying deepest against that face's normal
        // gives the face's separation; the largest over all faces is returned.
        for (int edge = 0; edge < poly1.vertexCount; edge++) {
            // The face normal in poly2's frame, to find poly2's deepest vertex along it.
            Mat2.mulVec(xf1.orientation, poly1.normals[edge], normal);
            Mat2.mulTransVec(xf2.orientation, normal, local);
            int index = 0;
            float minDot = Float.MAX_VALUE;
            for (int i = 0; i < poly2.vertexCount; i++) {
                float dot = Vec2.dot(poly2.vertices[i], local);
                if (dot < minDot) {
                    minDot = dot;
                    index = i;
                }
            }
            Transform.transformPoint(xf1, poly1.vertices[edge], worldA);
            Transform.transformPoint(xf2, poly2.vertices[index], worldB);
            worldB.subtract(worldA);
            // Signed distance of that deepest vertex from the face's plane, negative when it lies
            // behind the face.
            float separation = Vec2.dot(worldB, normal);
            if (separation > best) {
                best = separation;
                bestEdge = edge;
            }
        }
        return best;
    }

    /**
     * Keeps the part of the segment in on the inner side (dot(normal, v) <= offset) of a line.
     * Returns the number of points written to out.
     */
    private static int clipSegment(PoseState[] out, PoseState[] in, Vec2 normal, float offset) {
        int count = 0;
        float distance0 = Vec2.dot(normal, in[0].position) - offset;
        float distance1 = Vec2.dot(normal, in[1].position) - offset;
        if (distance0 <= 0.0f) {
            out[count++].copyFrom(in[0]);
        }
        if (distance1 <= 0.0f) {
            out[count++].copyFrom(in[1]);
        }
        // Opposite signs mean the segment crosses the line; distances 2 and -1 give t = 2/3, and
        // the new point takes the id of the vertex clipped away.
        if (distance0 * distance1 < 0.0f) {
            float t = distance0 / (distance0 - distance1);
            PoseState v = out[count++];
            v.position.xComponent = in[0].position.xComponent + t * (in[1].position.xComponent - in[0].position.xComponent);
            v.position.yComponent = in[0].position.yComponent + t * (in[1].position.yComponent - in[0].position.yComponent);
            v.bounds.copyFrom(distance0 > 0.0f ? in[0].bounds : in[1].bounds);
        }
        // At most two points are written: two kept ends, or one kept end plus the crossing point.
        return count;
    }
}
