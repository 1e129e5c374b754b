/*
 * Pushes overlapping bodies apart by moving their positions directly. initialize must run first:
 * it copies each contact's bodies, manifold geometry, summed radius and local points into pooled
 * CollisionData entries and records a context body. solveConstraints then asks ConstraintSolver
 * for a world normal, point and separation for each manifold point, turns that into an impulse,
 * and shifts one body's sweep center and angle. It returns whether the deepest separation seen
 * stays within 1.5 slops.
 */
package unnamed;

import midano.system.SystemUtils;

public final class ConstraintBlockSolver {
    private CollisionData[] constraints = new CollisionData[4];

    private final ConstraintSolver workspace = new ConstraintSolver();

    private final Vec2 scratchE = new Vec2();
    private final Vec2 scratchF = new Vec2();
    private final Vec2 scratchG = new Vec2();
    private final Vec2 scratchH = new Vec2();

    private int count = 0;
    private RigidBody context = null;

    public ConstraintBlockSolver() {
        for (int i = 0; i < constraints.length; ++i) {
            constraints[i] = new CollisionData();
        }
    }

    /**
     * Copies contact data into pooled CollisionData entries. When count reaches capacity, the
     * array grows to at least count + 1, keeping old entries and filling new slots.
     */
    public final void initialize(Contact[] contacts, int count, RigidBody context) {
        this.count = count;
        this.context = context;

        if (this.count >= constraints.length) {
            CollisionData[] old = constraints;
            // Example: with 4 slots and count 4 the array grows to max(8, 5) = 8; with count 10 it
            // grows to max(8, 11) = 11.
            constraints = new CollisionData[Math.max(old.length * 2, this.count + 1)];
            SystemUtils.arrayCopy(old, 0, constraints, 0, old.length);
            for (int i = old.length; i < constraints.length; ++i) {
                constraints[i] = new CollisionData();
            }
        }

        for (int i = 0; i < this.count; ++i) {
            Contact contact = contacts[i];

            ContactNode fixtureA = contact.getFixtureA();
            ContactNode fixtureB = contact.getFixtureB();

            CollisionShape shapeA = fixtureA.shape;
            CollisionShape shapeB = fixtureB.shape;

            float radiusA = shapeA.radius;
            float radiusB = shapeB.radius;

            RigidBody bA = fixtureA.body;
            RigidBody bB = fixtureB.body;

            Manifold manifold = contact.getManifold();
            CollisionData cs = constraints[i];

            cs.bodyA = bA;
            cs.bodyB = bB;

            cs.localNormal.assign(manifold.localNormal);
            cs.localPoint.assign(manifold.localPoint);
            cs.type = manifold.type;
            cs.pointCount = manifold.pointCount;

            cs.radius = radiusA + radiusB;

            for (int j = 0; j < cs.pointCount; ++j) {
                ManifoldPoint mcp = manifold.points[j];
                cs.points[j] = mcp.localPoint;
            }
        }
    }

    public final boolean solveConstraints() {
        // Starts at 0, so only negative separations lower it, and with no contacts the method
        // returns true.
        float minResult = 0f;

        for (int i = 0; i < count; ++i) {
            CollisionData cs = constraints[i];

            RigidBody bA = cs.bodyA;
            RigidBody bB = cs.bodyB;

            float invMassA = bA.mass;
            float invMassB = bB.mass;

            // only the body other than the context body keeps its mass
            if (bA == context) {
                invMassB = 0f;
            } else {
                invMassA = 0f;
            }

            // Only one body moves per entry: A when bA is the context body, otherwise B, even when
            // B is not the context body.
            float invBaseMassA = invMassA * bA.invMass;
            float invRotMassA = invMassA * bA.invInertia;

            float invBaseMassB = invMassB * bB.invMass;
            float invRotMassB = invMassB * bB.invInertia;

            for (int j = 0; j < cs.pointCount; ++j) {
                workspace.solveStep(cs, j);

                Vec2 direction = workspace.normal;
                Vec2 point = workspace.point;
                float separation = workspace.separation;

                scratchE.assign(point).minus(bA.sweep.center);
                scratchF.assign(point).minus(bB.sweep.center);

                minResult = Math.min(minResult, separation);

                // Example: separation -0.02 gives 0.75 * -0.015 = -0.01125, -0.5 clamps to -0.2,
                // and any separation above -linearSlop gives 0, so no impulse.
                float correction = TextRenderer.clamp(0.75f *
                        (separation + PhysicsConstants.linearSlop), -0.2f, 0f);

                float scale = Vec2.cross(scratchE, direction);
                float crossB = Vec2.cross(scratchF, direction);
                float mass = scale * (invRotMassA * scale) +
                        (invBaseMassA + invBaseMassB) +
                        crossB * (invRotMassB * crossB);

                // The effective mass sums each body's linear term and its angular term, the lever
                // arm crossed with the normal, squared; if it is 0, no body can move and the
                // impulse stays 0 instead of dividing by zero.
                float impulse;
                if (mass > 0f) {
                    impulse = -correction / mass;
                } else {
                    impulse = 0f;
                }

                // The impulse along the normal moves A against the normal and B along it, and each
                // angle turns by its lever arm crossed with that impulse.
                scratchG.assign(direction).scaleBy(impulse);
                scratchH.assign(scratchG).scaleBy(invBaseMassA);
                bA.sweep.center.minus(scratchH);

                bA.sweep.angle -= Vec2.cross(scratchE, scratchG) * invRotMassA;
                bA.synchronizeTransform();

                scratchH.assign(scratchG).scaleBy(invBaseMassB);
                bB.sweep.center.plus(scratchH);

                bB.sweep.angle += Vec2.cross(scratchF, scratchG) * invRotMassB;
                bB.synchronizeTransform();
            }
        }

        // With linearSlop 0.005 the bound is -0.0075: a deepest separation of -0.007 returns true,
        // -0.01 returns false.
        return minResult >= -1.5f * PhysicsConstants.linearSlop;
    }
}
