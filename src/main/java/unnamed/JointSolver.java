/*
 * Turns a contact given in body-local terms into world space: a unit normal in direction and one
 * contact point per manifold point in outputs. Each body point is rotated by its transform's
 * columns and offset by its position, then pushed to each body's surface along the normal by that
 * body's radius, and the midpoint of the two surface points is stored. direction, outputs and the
 * two scratch points are reused by every call, so the next solve overwrites the results and a
 * caller must copy them to keep them.
 */
package unnamed;

public final class JointSolver {
    private final Vec2 pointA = new Vec2();
    private final Vec2 pointB = new Vec2();
    public final Vec2 direction = new Vec2();
    /**
     * Only two slots, so manifold.pointCount must not exceed 2; slots past pointCount keep values
     * from earlier calls.
     */
    public final Vec2[] outputs = new Vec2[2];

    public JointSolver() {
        for (int i = 0; i < 2; i++)
            this.outputs[i] = new Vec2();
    }

    /**
     * With pointCount 0, or a type other than 0, 1 or 2, nothing is written and earlier results
     * remain.
     */
    public final void solve(Manifold manifold, Transform xfA, float radiusA, Transform xfB, float radiusB) {
        if (manifold.pointCount == 0)
            return;
        switch (manifold.type) {
            // Point case: a single contact, with the normal running from A's world point to B's.
            case 0: {
                Vec2 pa = this.pointA;
                Vec2 pb = this.pointB;
                this.direction.xComponent = 1.0F;
                this.direction.yComponent = 0.0F;
                pa.xComponent = xfA.position.xComponent + xfA.orientation.col1.xComponent * manifold.localPoint.xComponent + xfA.orientation.col2.xComponent * manifold.localPoint.yComponent;
                pa.yComponent = xfA.position.yComponent + xfA.orientation.col1.yComponent * manifold.localPoint.xComponent + xfA.orientation.col2.yComponent * manifold.localPoint.yComponent;
                pb.xComponent = xfB.position.xComponent + xfB.orientation.col1.xComponent * manifold.points[0].localPoint.xComponent + xfB.orientation.col2.xComponent * manifold.points[0].localPoint.yComponent;
                pb.yComponent = xfB.position.yComponent + xfB.orientation.col1.yComponent * manifold.points[0].localPoint.xComponent + xfB.orientation.col2.yComponent * manifold.points[0].localPoint.yComponent;
                float d2 = FrameSequence.squaredDistance(pa, pb);
                // For nearly coincident points the normal stays (1, 0) instead of normalizing a
                // near-zero vector.
                if (d2 > 1.4210855E-14F) {
                    this.direction.xComponent = pb.xComponent - pa.xComponent;
                    this.direction.yComponent = pb.yComponent - pa.yComponent;
                    this.direction.normalize();
                }
                float pax = pa.xComponent + this.direction.xComponent * radiusA;
                float pay = pa.yComponent + this.direction.yComponent * radiusA;
                float pbx = pb.xComponent + -this.direction.xComponent * radiusB;
                float pby = pb.yComponent + -this.direction.yComponent * radiusB;
                // Centers (0, 0) and (3, 0) with radii 1 and 1 give surface points (1, 0) and (2,
                // 0) and the contact (1.5, 0).
                this.outputs[0].xComponent = (pax + pbx) * 0.5F;
                this.outputs[0].yComponent = (pay + pby) * 0.5F;
                break;
            }
            case 1: {
                Vec2 pa = this.pointA;
                // Only the rotation is applied, with no position added, so this stays a direction.
                // localPoint is then placed as the point on A's face.
                this.direction.xComponent = xfA.orientation.col1.xComponent * manifold.localNormal.xComponent + xfA.orientation.col2.xComponent * manifold.localNormal.yComponent;
                this.direction.yComponent = xfA.orientation.col1.yComponent * manifold.localNormal.xComponent + xfA.orientation.col2.yComponent * manifold.localNormal.yComponent;
                pa.xComponent = xfA.position.xComponent + xfA.orientation.col1.xComponent * manifold.localPoint.xComponent + xfA.orientation.col2.xComponent * manifold.localPoint.yComponent;
                pa.yComponent = xfA.position.yComponent + xfA.orientation.col1.yComponent * manifold.localPoint.xComponent + xfA.orientation.col2.yComponent * manifold.localPoint.yComponent;
                Vec2 pb = this.pointB;
                for (int i = 0; i < manifold.pointCount; i++) {
                    pb.xComponent = xfB.position.xComponent + xfB.orientation.col1.xComponent * manifold.points[i].localPoint.xComponent + xfB.orientation.col2.xComponent * manifold.points[i].localPoint.yComponent;
                    pb.yComponent = xfB.position.yComponent + xfB.orientation.col1.yComponent * manifold.points[i].localPoint.xComponent + xfB.orientation.col2.yComponent * manifold.points[i].localPoint.yComponent;
                    // sn is the point's distance from A's face along the normal, so moving it by
                    // radiusA - sn leaves it radiusA off the face. Face through (0, 0) with normal
                    // (0, 1), radiusA 0, point (2, -0.4) and radiusB 0.1 give (2, 0) and (2,
                    // -0.5), so the output is (2, -0.25).
                    float sn = (pb.xComponent - pa.xComponent) * this.direction.xComponent + (pb.yComponent - pa.yComponent) * this.direction.yComponent;
                    float s = radiusA - sn;
                    float pax = pb.xComponent + this.direction.xComponent * s;
                    float pay = pb.yComponent + this.direction.yComponent * s;
                    float pbx = pb.xComponent + -this.direction.xComponent * radiusB;
                    float pby = pb.yComponent + -this.direction.yComponent * radiusB;
                    this.outputs[i].xComponent = (pax + pbx) * 0.5F;
                    this.outputs[i].yComponent = (pay + pby) * 0.5F;
                }
                break;
            }
            // Face on B: the same steps with the roles of the bodies and their radii swapped.
            case 2: {
                Vec2 pa = this.pointA;
                Mat2 R = xfB.orientation;
                this.direction.xComponent = R.col1.xComponent * manifold.localNormal.xComponent + R.col2.xComponent * manifold.localNormal.yComponent;
                this.direction.yComponent = R.col1.yComponent * manifold.localNormal.xComponent + R.col2.yComponent * manifold.localNormal.yComponent;
                Vec2 lp = manifold.localPoint;
                pa.xComponent = xfB.position.xComponent + xfB.orientation.col1.xComponent * lp.xComponent + xfB.orientation.col2.xComponent * lp.yComponent;
                pa.yComponent = xfB.position.yComponent + xfB.orientation.col1.yComponent * lp.xComponent + xfB.orientation.col2.yComponent * lp.yComponent;
                Vec2 pb = this.pointB;
                for (int i = 0; i < manifold.pointCount; i++) {
                    pb.xComponent = xfA.position.xComponent + xfA.orientation.col1.xComponent * manifold.points[i].localPoint.xComponent + xfA.orientation.col2.xComponent * manifold.points[i].localPoint.yComponent;
                    pb.yComponent = xfA.position.yComponent + xfA.orientation.col1.yComponent * manifold.points[i].localPoint.xComponent + xfA.orientation.col2.yComponent * manifold.points[i].localPoint.yComponent;
                    float sn = (pb.xComponent - pa.xComponent) * this.direction.xComponent + (pb.yComponent - pa.yComponent) * this.direction.yComponent;
                    float s = radiusB - sn;
                    float pax = pb.xComponent + this.direction.xComponent * s;
                    float pay = pb.yComponent + this.direction.yComponent * s;
                    float pbx = pb.xComponent + -this.direction.xComponent * radiusA;
                    float pby = pb.yComponent + -this.direction.yComponent * radiusA;
                    this.outputs[i].xComponent = (pax + pbx) * 0.5F;
                    this.outputs[i].yComponent = (pay + pby) * 0.5F;
                }
                // The loop needs B's face normal, so the sign flip waits until after it; the
                // stored normal is that normal negated.
                this.direction.xComponent = -this.direction.xComponent;
                this.direction.yComponent = -this.direction.yComponent;
                break;
            }
        }
    }
}
