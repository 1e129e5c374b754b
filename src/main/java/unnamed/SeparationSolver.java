/*
 * Measures how far apart two shapes are along a fixed axis as they move along their sweeps.
 * initialize must come first: it keeps the shapes and sweep references and picks a type from the
 * cached indices. Type 0 means one point pair, type 1 a face of A with a vertex of B, type 2 a
 * face of B with a vertex of A. It stores the axis and face midpoint and returns the separation at
 * time t. findWitnessPoints and evaluate then recompute separation at other times from the same
 * axis.
 */
package unnamed;

final class SeparationSolver {
    private Shape shapeA;
    private Shape shapeB;
    private int type;
    private Sweep transformA;
    private Sweep transformB;

    private Vec2 localAnchorA = new Vec2();
    private Vec2 axis = new Vec2();

    private final Vec2 tmpH = new Vec2();
    private final Vec2 tmpI = new Vec2();
    private final Vec2 tmpJ = new Vec2();
    private final Vec2 tmpK = new Vec2();
    private final Vec2 tmpL = new Vec2();
    private final Vec2 tmpM = new Vec2();
    private final Vec2 tmpN = new Vec2();
    private final Vec2 tmpO = new Vec2();
    private final Vec2 tmpP = new Vec2();
    private final Vec2 tmpQ = new Vec2();

    private final Transform xfA = new Transform();
    private final Transform xfB = new Transform();

    private final Vec2 localA2 = new Vec2();
    private final Vec2 localB2 = new Vec2();

    /**
     * Separation at time alpha for given vertex indices along the stored axis. The face side's
     * index is not used: indexA in type 1, indexB in type 2.
     */
    public final float evaluate(int indexA, int indexB, float alpha) {
        transformA.getTransform(xfA, alpha);
        transformB.getTransform(xfB, alpha);

        float result;

        switch (type) {
            case 0: {
                // The argument's negateLocal() flips axis in place; the next line flips it
                // back so the axis is unchanged for the dot product.
                Mat2.mulTransVec(xfA.orientation, axis, localA2);
                Mat2.mulTransVec(xfB.orientation, axis.negateLocal(), localB2);
                axis.negateLocal();

                tmpH.copyFrom(shapeA.vertices[indexA]);
                tmpI.copyFrom(shapeB.vertices[indexB]);

                Transform.transformPoint(xfA, tmpH, tmpJ);
                Transform.transformPoint(xfB, tmpI, tmpK);
                result = Vec2.dot(tmpK.minus(tmpJ), axis);
                break;
            }

            case 1: {
                // The axis is a face normal in A's local frame; it is turned to world space and
                // measured from the face midpoint kept in localAnchorA.
                Mat2.mulVec(xfA.orientation, axis, tmpN);

                Transform.transformPoint(xfA, localAnchorA, tmpJ);

                Mat2.mulTransVec(xfB.orientation, tmpN.negateLocal(), localB2);
                tmpN.negateLocal();

                tmpI.copyFrom(shapeB.vertices[indexB]);
                Transform.transformPoint(xfB, tmpI, tmpK);
                result = Vec2.dot(tmpK.minus(tmpJ), tmpN);
                break;
            }

            case 2: {
                // Mirrors type 1 with B's face: localAnchorA holds a point in B's frame here, and
                // A's vertex is measured from it.
                Mat2.mulVec(xfB.orientation, axis, tmpN);
                Transform.transformPoint(xfB, localAnchorA, tmpK);

                Mat2.mulTransVec(xfA.orientation, tmpN.negateLocal(), localA2);
                tmpN.negateLocal();

                tmpH.copyFrom(shapeA.vertices[indexA]);

                Transform.transformPoint(xfA, tmpH, tmpJ);
                result = Vec2.dot(tmpJ.minus(tmpK), tmpN);
                break;
            }

            default: {
                result = 0;
                break;
            }
        }

        return result;
    }

    public final float initialize(ContactInfo contactInfo, Shape shapeA, Sweep transformA, Shape shapeB, Sweep transformB, float t) {
        this.shapeA = shapeA;
        this.shapeB = shapeB;
        final int count = contactInfo.pointCount;

        this.transformA = transformA;
        this.transformB = transformB;

        this.transformA.getTransform(xfA, t);
        this.transformB.getTransform(xfB, t);

        float separation;

        // Example: world points (0,0) on A and (3,4) on B give axis (0.6,0.8) and separation 5.
        if (count == 1) {
            type = 0;

            tmpH.copyFrom(shapeA.vertices[contactInfo.indexA[0]]);
            tmpI.copyFrom(shapeB.vertices[contactInfo.indexB[0]]);

            Transform.transformPoint(xfA, tmpH, tmpJ);
            Transform.transformPoint(xfB, tmpI, tmpK);

            axis.setDifference(tmpK, tmpJ);
            separation = axis.normalize();
        } else if (contactInfo.indexA[0] == contactInfo.indexA[1]) {
            // Two points on B.
            type = 2;

            tmpO.copyFrom(shapeB.vertices[contactInfo.indexB[0]]);
            tmpP.copyFrom(shapeB.vertices[contactInfo.indexB[1]]);

            tmpQ.setDifference(tmpP, tmpO);
            // setPerpendicular turns (x,y) into (y,-x), so an edge (2,0) gives (0,-2), normalized
            // to (0,-1).
            axis.setPerpendicular(tmpQ);
            axis.normalize();

            Mat2.mulVec(xfB.orientation, axis, tmpN);

            localAnchorA.assign(tmpO).plus(tmpP).scaleBy(0.5f);
            Transform.transformPoint(xfB, localAnchorA, tmpK);

            tmpH.copyFrom(shapeA.vertices[contactInfo.indexA[0]]);
            Transform.transformPoint(xfA, tmpH, tmpJ);

            tmpQ.setDifference(tmpJ, tmpK);
            separation = Vec2.dot(tmpQ, tmpN);

            // Flipping makes the axis point from the face toward the other vertex at time t, so
            // the returned separation is never negative. Example: normal (0,-1), midpoint (1,0)
            // and A's vertex at (1,3) give -3, which becomes (0,1) and 3.
            if (separation < 0f) {
                axis.negateLocal();
                separation = -separation;
            }
        } else {
            // Two different A indices: the face is A's edge between them, and B's vertex indexB[0]
            // is measured from its midpoint.
            type = 1;

            tmpL.copyFrom(shapeA.vertices[contactInfo.indexA[0]]);
            tmpM.copyFrom(shapeA.vertices[contactInfo.indexA[1]]);

            tmpQ.setDifference(tmpM, tmpL);
            axis.setPerpendicular(tmpQ);
            axis.normalize();

            Mat2.mulVec(xfA.orientation, axis, tmpN);

            localAnchorA.assign(tmpL).plus(tmpM).scaleBy(0.5f);
            Transform.transformPoint(xfA, localAnchorA, tmpJ);

            tmpI.copyFrom(shapeB.vertices[contactInfo.indexB[0]]);
            Transform.transformPoint(xfB, tmpI, tmpK);

            tmpQ.setDifference(tmpK, tmpJ);
            separation = Vec2.dot(tmpQ, tmpN);
            if (separation < 0f) {
                axis.negateLocal();
                separation = -separation;
            }
        }

        return separation;
    }

    /**
     * At time delta, writes the support vertex indices along the axis into witnessPoints[0] for A
     * and [1] for B, and returns their separation; the face side gets -1.
     */
    public final float findWitnessPoints(int[] witnessPoints, float delta) {
        transformA.getTransform(xfA, delta);
        transformB.getTransform(xfB, delta);

        float separation;

        switch (type) {
            case 0: {
                // Point-point support
                Mat2.mulTransVec(xfA.orientation, axis, localA2);
                Mat2.mulTransVec(xfB.orientation, axis.negateLocal(), localB2);
                axis.negateLocal();

                // A is queried along the axis and B against it, giving each shape's vertex
                // reaching farthest toward the other.
                witnessPoints[0] = shapeA.getSupport(localA2);
                witnessPoints[1] = shapeB.getSupport(localB2);

                tmpH.copyFrom(shapeA.vertices[witnessPoints[0]]);
                tmpI.copyFrom(shapeB.vertices[witnessPoints[1]]);

                Transform.transformPoint(xfA, tmpH, tmpJ);
                Transform.transformPoint(xfB, tmpI, tmpK);

                separation = Vec2.dot(tmpK.minus(tmpJ), axis);
                break;
            }

            case 1: {
                Mat2.mulVec(xfA.orientation, axis, tmpN);
                Transform.transformPoint(xfA, localAnchorA, tmpJ);

                Mat2.mulTransVec(xfB.orientation, tmpN.negateLocal(), localB2);
                // Both negateLocal() and negate() flip in place, so this restores tmpN to the face
                // normal.
                tmpN.negate();

                // A is a face in this type, so it has no witness vertex.
                witnessPoints[0] = -1;

                witnessPoints[1] = shapeB.getSupport(localB2);
                tmpI.copyFrom(shapeB.vertices[witnessPoints[1]]);

                Transform.transformPoint(xfB, tmpI, tmpK);

                separation = Vec2.dot(tmpK.minus(tmpJ), tmpN);
                break;
            }

            case 2: {
                Mat2.mulVec(xfB.orientation, axis, tmpN);
                Transform.transformPoint(xfB, localAnchorA, tmpK);

                Mat2.mulTransVec(xfA.orientation, tmpN.negateLocal(), localA2);
                tmpN.negate();

                witnessPoints[1] = -1;

                witnessPoints[0] = shapeA.getSupport(localA2);
                tmpH.copyFrom(shapeA.vertices[witnessPoints[0]]);
                Transform.transformPoint(xfA, tmpH, tmpJ);
                separation = Vec2.dot(tmpJ.minus(tmpK), tmpN);
                break;
            }

            default: {
                witnessPoints[0] = -1;
                witnessPoints[1] = -1;
                separation = 0;
                break;
            }
        }

        return separation;
    }
}
