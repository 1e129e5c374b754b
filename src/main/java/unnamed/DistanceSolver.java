/*
 * Finds the closest points between two convex shapes by growing a simplex of support-point
 * differences, starting from the simplex cached in ContactInfo. Each pass reduces the simplex,
 * then adds the support pair along the search direction until the simplex holds three vertices,
 * the direction nearly vanishes, or a pair repeats. The witness points and distance go into the
 * RopeSegment, and the simplex goes back into the cache.
 */
package unnamed;

public final class DistanceSolver {
    private static int stepCount = 0;
    private static int totalIterations = 0;
    private static int maxIterations = 20;

    public static DistanceSolver instance = new DistanceSolver();

    private Simplex simplex = new Simplex();

    private int[] prevIndicesA = new int[3];
    private int[] prevIndicesB = new int[3];

    private Vec2 workA = new Vec2();
    private Vec2 workB = new Vec2();
    private Vec2 workC = new Vec2();
    private Vec2 workD = new Vec2();

    /**
     * Writes the closest points and their distance into segment and updates the cache. When
     * state.useRadii is set, the result is shrunk by both radii.
     */
    public final void solve(RopeSegment segment, ContactInfo contactInfo, ContactState state) {
        stepCount++;

        Shape shapeA = state.proxyA;
        Shape shapeB = state.proxyB;
        Transform xfA = state.transformA;
        Transform xfB = state.transformB;

        simplex.readCache(contactInfo, shapeA, xfA, shapeB, xfB);
        SimplexVertex[] states = simplex.vertices;

        simplex.getClosestPoint(workA);
        int iter = 0;
        while (iter < maxIterations) {
            int count = simplex.count;

            // Index pairs are saved before solve2 or solve3 may drop vertices, so a new support
            // pair is checked against all of them.
            for (int i = 0; i < count; ++i) {
                prevIndicesA[i] = states[i].indexA;
                prevIndicesB[i] = states[i].indexB;
            }

            switch (simplex.count) {
                case 2:
                    simplex.solve2();
                    break;
                case 3:
                    simplex.solve3();
                    break;
            }

            // A simplex that still holds three vertices after solve3 ends the search.
            if (simplex.count == 3) {
                break;
            }

            simplex.getClosestPoint(workA);
            simplex.getSearchDirection(workB);

            // The bound is the square of 1.1920929E-7, the epsilon used below, so the search stops
            // once the direction is shorter than that.
            if (workB.lengthSquared() < 1.4210855E-14f) {
                break;
            }

            // The next free slot: count is below 3 here, so the index stays within the three
            // vertices.
            SimplexVertex st = states[simplex.count];
            // negateLocal() flips workB in place, so A is queried along -d and B, after the second
            // flip, along d. Reordering these calls changes which shape gets which direction.
            Mat2.mulTransVec(xfA.orientation, workB.negateLocal(), workC);
            st.indexA = shapeA.getSupport(workC);
            int vertA = st.indexA;
            Transform.transformPoint(xfA, shapeA.vertices[vertA], st.pointA);

            Mat2.mulTransVec(xfB.orientation, workB.negateLocal(), workC);
            st.indexB = shapeB.getSupport(workC);
            int vertB = st.indexB;
            Transform.transformPoint(xfB, shapeB.vertices[vertB], st.pointB);

            st.point.assign(st.pointB).minus(st.pointA);

            iter++;
            totalIterations++;

            // stop once a support pair repeats an earlier one
            boolean found = false;
            for (int i = 0; i < count; ++i) {
                if (st.indexA == prevIndicesA[i] && st.indexB == prevIndicesB[i]) {
                    found = true;
                    break;
                }
            }

            if (found == true) {
                break;
            }

            ++simplex.count;
        }

        maxIterations = MathUtil.max(maxIterations, iter);

        simplex.getWitnessPoints(segment.pointA, segment.pointB);
        segment.distance = FrameSequence.distance(segment.pointA, segment.pointB);

        // The cache is written before the radius step, which changes only segment.
        simplex.writeCache(contactInfo);
        if (state.useRadii) {
            float wA = shapeA.radius;
            float wB = shapeB.radius;

            // Example: distance 3 with radii 0.5 and 1 gives 1.5, with pointA moved 0.5 toward B
            // and pointB moved 1 toward A. If the radii cover the gap, both points go to the
            // midpoint and the distance becomes 0.
            if (segment.distance > wA + wB && segment.distance > 1.1920929E-7f) {
                segment.distance -= wA + wB;

                workD.assign(segment.pointB).minus(segment.pointA);
                workD.normalize();

                workC.assign(workD).scaleBy(wA);
                segment.pointA.plus(workC);

                workC.assign(workD).scaleBy(wB);
                segment.pointB.minus(workC);
            } else {
                segment.pointA.plus(segment.pointB).scaleBy(0.5f);
                segment.pointB.copyFrom(segment.pointA);
                segment.distance = 0f;
            }
        }
    }
}
