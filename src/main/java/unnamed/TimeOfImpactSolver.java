package unnamed;

/**
 * Time-of-Impact solver: computes the earliest time at which two
 * shapes come into contact during a sweep.
 *
 * Uses bisection/secant root finding on the separation between
 * the two shapes.
 *
 * Performance counters are collected for profiling:
 *   solveCalls          - total calls to solve()
 *   outerIterations     - outer loop iterations
 *   peakOuterIterations - most outer iterations in one call
 *   innerIterations     - root finder iterations
 *   peakInnerIterations - most root finder iterations in one search
 */
public final class TimeOfImpactSolver {
    // Profiling counters (static, shared across instances).
    private static int solveCalls = 0, outerIterations = 0, peakOuterIterations = 0;
    private static int innerIterations = 0, peakInnerIterations = 0;

    public static TimeOfImpactSolver instance = new TimeOfImpactSolver();

    // Persistent internal objects reused across solve() calls to
    // avoid per-call heap allocations.
    private final ContactInfo cache = new ContactInfo();
    private final ContactState distanceInput = new ContactState();
    private final Transform posA = new Transform();
    private final Transform posB = new Transform();
    private final RopeSegment distanceOutput = new RopeSegment();
    private final SeparationSolver separationFunction = new SeparationSolver();
    private final int[] indices = new int[2];
    private final Sweep sweepA = new Sweep(), sweepB = new Sweep();

    /**
     * Computes the TOI for toi.sweepA vs toi.sweepB up to toi.tMax.
     * The result state and time are written into output.
     */
    public final void solve(WeightedCount output, BodyState toi) {
        solveCalls++;

        // Result codes: 2 when already overlapping at t1 (weight 0); 3 when within target ±
        // tolerance; 4 when still separated at tMax; 1 when separation falls below target or the
        // iterations run out.
        output.count = 0;
        output.weight = toi.tMax;

        Shape shapeA = toi.proxyA;
        Shape shapeB = toi.proxyB;
        sweepA.copyFrom(toi.sweepA);
        sweepB.copyFrom(toi.sweepB);
        sweepA.normalize();
        sweepB.normalize();

        float tMax = toi.tMax;
        float totRadius = shapeA.radius + shapeB.radius;
        // With a combined radius of 10 slop, target is 7 slop and the accepted band is [6.75,
        // 7.25] slop. Radii under 4 slop floor the target at one slop.
        float target = Math.max(PhysicsConstants.linearSlop, totRadius - 3.0f * PhysicsConstants.linearSlop);
        float tolerance = 0.25f * PhysicsConstants.linearSlop;
        float t1 = 0;

        // Reset persistent simplex cache.
        cache.pointCount = 0;
        // Prepare input for distance query.
        distanceInput.proxyA = toi.proxyA;
        distanceInput.proxyB = toi.proxyB;
        distanceInput.useRadii = false;

        int iteration = 0;
        while (true) {
            sweepA.interpolate(posA, t1);
            sweepB.interpolate(posB, t1);
            distanceInput.transformA = posA;
            distanceInput.transformB = posB;
            // cache is passed on every call, so data from the previous iteration carries over.
            DistanceSolver.instance.solve(distanceOutput, cache, distanceInput);
            if (distanceOutput.distance <= 0.0f) {
                output.count = 2;
                output.weight = 0.0f;
                break;
            } else if (distanceOutput.distance < target + tolerance) {
                output.count = 3;
                output.weight = t1;
                break;
            }
            separationFunction.initialize(cache, shapeA, sweepA, shapeB, sweepB, t1);
            int iter2 = 0;
            float tb = tMax;
            int status;
            while (true) {
                float lastSep = separationFunction.findWitnessPoints(indices, tb);
                if (lastSep > target + tolerance) {
                    output.count = 4;
                    output.weight = tMax;
                    status = 1;
                    break;
                }
                // Close enough at tb: advance t1 to tb and recompute the distance from there.
                if (lastSep > target - tolerance) {
                    t1 = tb;
                    status = 0;
                    break;
                }
                float s2 = separationFunction.evaluate(indices[0], indices[1], t1);
                if (s2 < target - tolerance) {
                    output.count = 1;
                    output.weight = t1;
                    status = 1;
                    break;
                }
                if (s2 <= target + tolerance) {
                    output.count = 3;
                    output.weight = t1;
                    status = 1;
                    break;
                }
                // Root finder: alternates bisection and secant steps.
                int iter3 = 0;
                float tc = tb;
                float ta = t1;
                while (true) {
                    float t2;
                    // Starts with a bisection step and alternates with secant steps. The secant
                    // interpolates linearly between (ta, s2) and (tc, lastSep) for target.
                    if ((iter3 & 1) == 1) {
                        t2 = (target - s2) * (tc - ta) / (lastSep - s2) + ta;
                    } else {
                        t2 = 0.5f * (ta + tc);
                    }
                    float sWitness = separationFunction.evaluate(indices[0], indices[1], t2);
                    if (Math.abs(sWitness - target) < tolerance) {
                        tb = t2;
                        break;
                    }
                    // Keeps the root bracketed. The lower end moves up while separation is still
                    // above target; otherwise the upper end moves down, below.
                    if (sWitness > target) {
                        s2 = sWitness;
                        sWitness = lastSep;
                        ta = t2;
                        t2 = tc;
                    }
                    iter3++;
                    innerIterations++;
                    // After 50 steps tb keeps its previous value for the next pass.
                    if (iter3 == 50) {
                        break;
                    }
                    lastSep = sWitness;
                    tc = t2;
                }
                peakInnerIterations = MathUtil.max(peakInnerIterations, iter3);
                // After 8 passes the outer loop restarts from the current t1.
                if (++iter2 == 8) {
                    status = 0;
                    break;
                }
            }
            iteration++;
            outerIterations++;
            if (status == 0) {
                if (iteration == 1000) {
                    // Out of iterations: return the current estimate.
                    output.count = 1;
                    output.weight = t1;
                    break;
                }
                continue;
            }
            break;
        }
        peakOuterIterations = MathUtil.max(peakOuterIterations, iteration);
    }
}
