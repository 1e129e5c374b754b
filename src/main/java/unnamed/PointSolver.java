package unnamed;

/**
 * World normal, point and separation of one point of a contact constraint at the bodies' current
 * poses, for ContactSolver.solvePositions. The constraint keeps the face normal in positions and
 * the face point in velocities (the Manifold's localNormal and localPoint).
 */
public final class PointSolver {
    public final Vec2 normal = new Vec2();
    public final Vec2 point = new Vec2();
    public float separation;

    private final Vec2 planePoint = new Vec2();
    private final Vec2 clipPoint = new Vec2();

    public final void load(SpriteState cc, int j) {
        RigidBody bodyA = cc.sourceNode;
        RigidBody bodyB = cc.targetNode;
        switch (cc.frameIndex) {
            case 0:
                bodyA.getWorldPoint(cc.velocities, planePoint);
                bodyB.getWorldPoint(cc.frames[0].vertices, clipPoint);
                if (FrameSequence.squaredDistance(planePoint, clipPoint) > 1.4210855E-14f) {
                    normal.setDifference(clipPoint, planePoint);
                    normal.normalize();
                } else {
                    normal.set(1.0f, 0.0f);
                }
                point.setSum(planePoint, clipPoint);
                point.scale(0.5f);
                clipPoint.subtract(planePoint);
                separation = Vec2.dot(clipPoint, normal) - cc.offsetX;
                break;
            case 1:
                bodyA.getWorldVector(cc.positions, normal);
                bodyA.getWorldPoint(cc.velocities, planePoint);
                bodyB.getWorldPoint(cc.frames[j].vertices, clipPoint);
                point.copyFrom(clipPoint);
                clipPoint.subtract(planePoint);
                separation = Vec2.dot(clipPoint, normal) - cc.offsetX;
                break;
            case 2:
                bodyB.getWorldVector(cc.positions, normal);
                bodyB.getWorldPoint(cc.velocities, planePoint);
                bodyA.getWorldPoint(cc.frames[j].vertices, clipPoint);
                point.copyFrom(clipPoint);
                clipPoint.subtract(planePoint);
                separation = Vec2.dot(clipPoint, normal) - cc.offsetX;
                // The normal must point from A to B.
                normal.negate();
                break;
        }
    }
}
