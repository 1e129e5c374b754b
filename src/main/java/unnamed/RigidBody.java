package unnamed;

/**
 * A rigid body of the room's world. type is 0 for static and 2 for dynamic. The fixtures hang
 * from fixture through ContactNode.next; the contact edges from contactEdges through
 * TreeNode.previous.
 */
public final class RigidBody {
    /** flags bits. */
    static final int ISLAND = 1, AWAKE = 2, AUTO_SLEEP = 4, FIXED_ROTATION = 0x10, ACTIVE = 0x20, TOI = 0x40;

    public PhysicsWorld world;
    public int type;
    public int flags;
    public final Transform transform = new Transform();
    public final Sweep sweep = new Sweep();
    public final Sweep motion = sweep;
    public final Vec2 linearVelocity = new Vec2();
    public float angularVelocity;
    public final Vec2 force = new Vec2();
    public float torque;
    public float mass, invMass, inertia, invInertia;
    public float linearDamping, angularDamping;
    public float sleepTime;
    public Object userData;
    public ContactNode fixture;
    public TreeNode contactEdges;
    RigidBody prev, next;

    private final Transform scratchXf = new Transform();

    RigidBody(BodyDef def, PhysicsWorld world) {
        this.world = world;
        this.type = def.type;
        if (def.awake) {
            flags |= AWAKE;
        }
        if (def.allowSleep) {
            flags |= AUTO_SLEEP;
        }
        if (def.active) {
            flags |= ACTIVE;
        }
        transform.position.copyFrom(def.position);
        transform.orientation.setRotation(0.0f);
        sweep.center0.copyFrom(def.position);
        sweep.center.copyFrom(def.position);
        linearVelocity.copyFrom(def.velocity);
        if (type == 2) {
            mass = 1.0f;
            invMass = 1.0f;
        }
    }

    /**
     * Adds a fixture with a copy of def's shape. Its proxy enters the broadphase, and the world
     * looks for its contacts at the start of the next step.
     */
    public final ContactNode createFixture(SpriteParams def) {
        if (world.isLocked()) {
            return null;
        }
        ContactNode f = new ContactNode();
        f.body = this;
        f.shape = def.target.clone();
        f.friction = def.speed;
        f.restitution = def.offsetX;
        f.density = def.offsetY;
        f.sensor = def.active;
        f.filter.copyFrom(def.bounds);
        f.shape.computeAABB(f.aabb, transform);
        f.proxy = world.contactManager.contactList.create(f.aabb, f);
        f.next = fixture;
        fixture = f;
        if (f.density > 0.0f) {
            resetMassData();
        }
        world.newFixture = true;
        return f;
    }

    /**
     * Mass, centre and inertia from the fixtures' densities. Static bodies get none.
     */
    private void resetMassData() {
        mass = invMass = inertia = invInertia = 0.0f;
        sweep.localCenter.setZero();
        if (type != 2) {
            sweep.center0.copyFrom(transform.position);
            sweep.center.copyFrom(transform.position);
            return;
        }
        MassData md = new MassData();
        Vec2 center = new Vec2();
        for (ContactNode f = fixture; f != null; f = f.next) {
            if (f.density == 0.0f) {
                continue;
            }
            f.shape.computeMass(md, f.density);
            mass += md.mass;
            center.xComponent += md.mass * md.localCenter.xComponent;
            center.yComponent += md.mass * md.localCenter.yComponent;
            inertia += md.inertia;
        }
        if (mass > 0.0f) {
            invMass = 1.0f / mass;
            center.scale(invMass);
        } else {
            mass = 1.0f;
            invMass = 1.0f;
        }
        if (inertia > 0.0f && (flags & FIXED_ROTATION) == 0) {
            // About the centre of mass.
            inertia -= mass * Vec2.dot(center, center);
            invInertia = 1.0f / inertia;
        } else {
            inertia = 0.0f;
        }
        Vec2 oldCenter = new Vec2(sweep.center);
        sweep.localCenter.copyFrom(center);
        Transform.transformPoint(transform, sweep.localCenter, sweep.center0);
        sweep.center.copyFrom(sweep.center0);
        oldCenter.setDifference(sweep.center, oldCenter);
        oldCenter.setRotated(angularVelocity, oldCenter);
        linearVelocity.add(oldCenter);
    }

    /**
     * Sets the body origin's pose from the sweep's end.
     */
    public final void synchronizeTransform() {
        transform.orientation.setRotation(sweep.angle);
        Mat2.mulVec(transform.orientation, sweep.localCenter, transform.position);
        transform.position.xComponent = sweep.center.xComponent - transform.position.xComponent;
        transform.position.yComponent = sweep.center.yComponent - transform.position.yComponent;
    }

    /**
     * Moves every fixture's proxy to cover the motion from the sweep's start to the current pose.
     */
    final void synchronizeFixtures() {
        Transform xf1 = scratchXf;
        xf1.orientation.setRotation(sweep.angle0);
        Mat2.mulVec(xf1.orientation, sweep.localCenter, xf1.position);
        xf1.position.xComponent = sweep.center0.xComponent - xf1.position.xComponent;
        xf1.position.yComponent = sweep.center0.yComponent - xf1.position.yComponent;
        for (ContactNode f = fixture; f != null; f = f.next) {
            f.computeAabb(world.contactManager.contactList, xf1, transform);
        }
    }

    /**
     * Moves the body back to fraction t of this step's motion.
     */
    final void advance(float t) {
        sweep.advance(t);
        sweep.center.copyFrom(sweep.center0);
        sweep.angle = sweep.angle0;
        synchronizeTransform();
    }

    /**
     * Contacts are kept only where at least one body is dynamic.
     */
    public final boolean shouldCollide(RigidBody other) {
        return type == 2 || other.type == 2;
    }

    public final boolean isAwake() {
        return (flags & AWAKE) != 0;
    }

    /**
     * A body put to sleep loses its velocities and pending forces.
     */
    public final void setAwake(boolean awake) {
        if (awake) {
            if ((flags & AWAKE) == 0) {
                flags |= AWAKE;
                sleepTime = 0.0f;
            }
        } else {
            flags &= ~AWAKE;
            sleepTime = 0.0f;
            linearVelocity.setZero();
            angularVelocity = 0.0f;
            force.setZero();
            torque = 0.0f;
        }
    }

    /** World point of a point given in the body's frame. */
    public final void getWorldPoint(Vec2 local, Vec2 out) {
        Transform.transformPoint(transform, local, out);
    }

    /** World direction of a direction given in the body's frame. */
    public final void getWorldVector(Vec2 local, Vec2 out) {
        Mat2.mulVec(transform.orientation, local, out);
    }

    /**
     * Adds a force at a world point, for the next step.
     */
    public final void applyForce(Vec2 f, Vec2 point) {
        if (type != 2) {
            return;
        }
        setAwake(true);
        force.add(f);
        torque += (point.xComponent - sweep.center.xComponent) * f.yComponent - (point.yComponent - sweep.center.yComponent) * f.xComponent;
    }

    /**
     * Changes the velocities at once by an impulse at a world point.
     */
    public final void applyImpulse(Vec2 impulse, Vec2 point) {
        if (type != 2) {
            return;
        }
        setAwake(true);
        linearVelocity.xComponent += invMass * impulse.xComponent;
        linearVelocity.yComponent += invMass * impulse.yComponent;
        angularVelocity += invInertia * ((point.xComponent - sweep.center.xComponent) * impulse.yComponent - (point.yComponent - sweep.center.yComponent) * impulse.xComponent);
    }

    public final void setLinearVelocity(Vec2 v) {
        if (type == 0) {
            return;
        }
        if (Vec2.dot(v, v) > 0.0f) {
            setAwake(true);
        }
        linearVelocity.copyFrom(v);
    }

    /**
     * Places the body origin at position, keeping the angle; its contacts are looked for at the
     * start of the next step.
     */
    public final void setPosition(Vec2 position) {
        if (world.isLocked()) {
            return;
        }
        transform.position.copyFrom(position);
        Transform.transformPoint(transform, sweep.localCenter, sweep.center);
        sweep.center0.copyFrom(sweep.center);
        sweep.angle0 = sweep.angle;
        for (ContactNode f = fixture; f != null; f = f.next) {
            f.computeAabb(world.contactManager.contactList, transform, transform);
        }
        world.newFixture = true;
    }
}
