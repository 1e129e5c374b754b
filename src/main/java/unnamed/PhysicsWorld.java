package unnamed;

/**
 * The physics world: its bodies, their contacts, and the step that moves them. Contacts are
 * solved island by island (bodies linked by touching contacts); then each moved dynamic body is
 * checked for a time of impact against static bodies, so a fast body cannot pass through a wall.
 */
public final class PhysicsWorld {
    private static final float LINEAR_SLEEP_TOLERANCE = 0.01f;
    private static final float ANGULAR_SLEEP_TOLERANCE = 2.0f / 180.0f * 3.1415927f;
    private static final float TIME_TO_SLEEP = 0.5f;
    private static final float MAX_ROTATION = 0.5f * 3.1415927f;

    public final ContactManager contactManager;
    private final Vec2 gravity;
    private RigidBody bodyList;
    private int bodyCount;
    /** Set when a fixture was added or a body moved by hand: the next step looks for contacts first. */
    boolean newFixture;
    private boolean locked;
    private float invDt0;

    private final ContactSolver contactSolver = new ContactSolver();
    private final ConstraintBlockSolver toiSolver = new ConstraintBlockSolver();
    private final BodyState toiInput = new BodyState();
    private final WeightedCount toiOutput = new WeightedCount();
    private RigidBody[] stack = new RigidBody[16];
    private RigidBody[] islandBodies = new RigidBody[16];
    private int islandBodyCount;
    private Contact[] islandContacts = new Contact[16];
    private int islandContactCount;

    public PhysicsWorld(Vec2 gravity) {
        this.gravity = new Vec2(gravity);
        this.contactManager = new ContactManager(this);
        // Without a listener Contact.update reports no begin or end of a contact.
        this.contactManager.listener = new ContactListener();
    }

    /**
     * True while a step runs; bodies and fixtures can then be neither added nor removed.
     */
    public final boolean isLocked() {
        return locked;
    }

    public final RigidBody createBody(BodyDef def) {
        if (locked) {
            return null;
        }
        RigidBody body = new RigidBody(def, this);
        body.next = bodyList;
        if (bodyList != null) {
            bodyList.prev = body;
        }
        bodyList = body;
        bodyCount++;
        return body;
    }

    /**
     * Removes the body with its contacts (ending the touching ones) and its broadphase proxies.
     */
    public final void removeBody(RigidBody body) {
        if (locked) {
            return;
        }
        while (body.contactEdges != null) {
            contactManager.removeContact(body.contactEdges.contact);
        }
        for (ContactNode f = body.fixture; f != null; f = f.next) {
            if (f.proxy != null) {
                contactManager.contactList.remove(f.proxy);
                f.proxy = null;
            }
        }
        if (body.prev != null) {
            body.prev.next = body.next;
        }
        if (body.next != null) {
            body.next.prev = body.prev;
        }
        if (body == bodyList) {
            bodyList = body.next;
        }
        bodyCount--;
    }

    /**
     * The contact for a new pair of fixtures. A polygon meeting a circle is always fixture A.
     */
    public final Contact createContact(ContactNode fixtureA, ContactNode fixtureB) {
        Contact contact;
        int typeA = fixtureA.shape.type;
        int typeB = fixtureB.shape.type;
        if (typeA == 0 && typeB == 0) {
            contact = new CircleContact();
        } else if (typeA == 1 && typeB == 1) {
            contact = new ContactEvaluator();
        } else {
            contact = new PolygonCircleContact();
            if (typeA == 0) {
                ContactNode circle = fixtureA;
                fixtureA = fixtureB;
                fixtureB = circle;
            }
        }
        contact.setFixtures(fixtureA, fixtureB);
        return contact;
    }

    /**
     * A contact that had points wakes both bodies as it goes.
     */
    public final void destroyContact(Contact contact) {
        if (contact.manifold.pointCount > 0) {
            contact.fixtureA.body.setAwake(true);
            contact.fixtureB.body.setAwake(true);
        }
        contact.reset();
    }

    /**
     * Advances the world by dt seconds. Forces set before the step act during it and are cleared
     * at its end.
     */
    public final void step(float dt, int velocityIterations, int positionIterations) {
        if (newFixture) {
            contactManager.updateContacts();
            newFixture = false;
        }
        locked = true;
        contactManager.solveContacts();
        if (dt > 0.0f) {
            solve(dt, invDt0 * dt, velocityIterations, positionIterations);
            solveTOI();
            invDt0 = 1.0f / dt;
        }
        for (RigidBody b = bodyList; b != null; b = b.next) {
            b.force.setZero();
            b.torque = 0.0f;
        }
        locked = false;
    }

    private void solve(float dt, float dtRatio, int velocityIterations, int positionIterations) {
        if (stack.length < bodyCount) {
            stack = new RigidBody[bodyCount];
            islandBodies = new RigidBody[bodyCount];
        }
        for (RigidBody b = bodyList; b != null; b = b.next) {
            b.flags &= ~RigidBody.ISLAND;
        }
        for (Contact c = contactManager.firstContact; c != null; c = c.next) {
            c.flags &= ~1;
        }

        for (RigidBody seed = bodyList; seed != null; seed = seed.next) {
            if ((seed.flags & RigidBody.ISLAND) != 0 || !seed.isAwake() || (seed.flags & RigidBody.ACTIVE) == 0 || seed.type == 0) {
                continue;
            }
            // Gather the island: every body reached through touching, solid contacts. Static bodies
            // end the search, so one wall does not join all the bodies touching it.
            islandBodyCount = 0;
            islandContactCount = 0;
            int top = 0;
            stack[top++] = seed;
            seed.flags |= RigidBody.ISLAND;
            while (top > 0) {
                RigidBody b = stack[--top];
                islandBodies[islandBodyCount++] = b;
                b.setAwake(true);
                if (b.type == 0) {
                    continue;
                }
                for (TreeNode edge = b.contactEdges; edge != null; edge = edge.previous) {
                    Contact c = edge.contact;
                    if ((c.flags & 1) != 0 || !c.isTouching() || c.fixtureA.sensor || c.fixtureB.sensor) {
                        continue;
                    }
                    if (islandContactCount == islandContacts.length) {
                        Contact[] old = islandContacts;
                        islandContacts = new Contact[old.length * 2];
                        System.arraycopy(old, 0, islandContacts, 0, old.length);
                    }
                    islandContacts[islandContactCount++] = c;
                    c.flags |= 1;
                    RigidBody other = edge.other;
                    if ((other.flags & RigidBody.ISLAND) == 0) {
                        stack[top++] = other;
                        other.flags |= RigidBody.ISLAND;
                    }
                }
            }
            solveIsland(dt, dtRatio, velocityIterations, positionIterations);
            // A static body may take part in other islands too.
            for (int i = 0; i < islandBodyCount; i++) {
                if (islandBodies[i].type == 0) {
                    islandBodies[i].flags &= ~RigidBody.ISLAND;
                }
            }
        }

        for (RigidBody b = bodyList; b != null; b = b.next) {
            if ((b.flags & RigidBody.ISLAND) != 0 && b.type != 0) {
                b.synchronizeFixtures();
            }
        }
        contactManager.updateContacts();
    }

    private void solveIsland(float dt, float dtRatio, int velocityIterations, int positionIterations) {
        for (int i = 0; i < islandBodyCount; i++) {
            RigidBody b = islandBodies[i];
            if (b.type != 2) {
                continue;
            }
            b.linearVelocity.xComponent += dt * (gravity.xComponent + b.invMass * b.force.xComponent);
            b.linearVelocity.yComponent += dt * (gravity.yComponent + b.invMass * b.force.yComponent);
            b.angularVelocity += dt * b.invInertia * b.torque;
            b.linearVelocity.scale(Math.max(0.0f, Math.min(1.0f, 1.0f - dt * b.linearDamping)));
            b.angularVelocity *= Math.max(0.0f, Math.min(1.0f, 1.0f - dt * b.angularDamping));
        }

        contactSolver.prepare(islandContacts, islandContactCount, dtRatio);
        contactSolver.warmStart();
        for (int i = 0; i < velocityIterations; i++) {
            contactSolver.solveVelocities();
        }
        // Keep the impulses in the manifolds, for warm starting the next step.
        for (int i = 0; i < islandContactCount; i++) {
            SpriteState cc = contactSolver.contacts[i];
            for (int j = 0; j < cc.activeIndex; j++) {
                cc.controller.points[j].normalImpulse = cc.frames[j].left;
                cc.controller.points[j].tangentImpulse = cc.frames[j].top;
            }
        }

        for (int i = 0; i < islandBodyCount; i++) {
            RigidBody b = islandBodies[i];
            if (b.type == 0) {
                continue;
            }
            // At most maxTranslation (PhysicsConstants.relaxation) and a quarter turn per step.
            float tx = dt * b.linearVelocity.xComponent;
            float ty = dt * b.linearVelocity.yComponent;
            float translation2 = tx * tx + ty * ty;
            if (translation2 > PhysicsConstants.maxCorrection) {
                b.linearVelocity.scale(PhysicsConstants.relaxation / (float) Math.sqrt(translation2));
            }
            float rotation = dt * b.angularVelocity;
            if (rotation * rotation > MAX_ROTATION * MAX_ROTATION) {
                b.angularVelocity *= MAX_ROTATION / Math.abs(rotation);
            }
            Sweep sweep = b.sweep;
            sweep.center0.copyFrom(sweep.center);
            sweep.angle0 = sweep.angle;
            sweep.center.xComponent += dt * b.linearVelocity.xComponent;
            sweep.center.yComponent += dt * b.linearVelocity.yComponent;
            sweep.angle += dt * b.angularVelocity;
            b.synchronizeTransform();
        }

        for (int i = 0; i < positionIterations; i++) {
            if (contactSolver.solvePositions()) {
                break;
            }
        }

        // The island sleeps once every dynamic body in it has rested long enough.
        float minSleepTime = Float.MAX_VALUE;
        for (int i = 0; i < islandBodyCount; i++) {
            RigidBody b = islandBodies[i];
            if (b.type == 0) {
                continue;
            }
            if ((b.flags & RigidBody.AUTO_SLEEP) == 0
                    || b.angularVelocity * b.angularVelocity > ANGULAR_SLEEP_TOLERANCE * ANGULAR_SLEEP_TOLERANCE
                    || Vec2.dot(b.linearVelocity, b.linearVelocity) > LINEAR_SLEEP_TOLERANCE * LINEAR_SLEEP_TOLERANCE) {
                b.sleepTime = 0.0f;
                minSleepTime = 0.0f;
            } else {
                b.sleepTime += dt;
                minSleepTime = Math.min(minSleepTime, b.sleepTime);
            }
        }
        if (minSleepTime >= TIME_TO_SLEEP) {
            for (int i = 0; i < islandBodyCount; i++) {
                islandBodies[i].setAwake(false);
            }
        }
    }

    private void solveTOI() {
        for (RigidBody b = bodyList; b != null; b = b.next) {
            if ((b.flags & RigidBody.ISLAND) != 0 && b.type == 2) {
                solveTOI(b);
            }
        }
    }

    /**
     * Finds the earliest impact of the body's motion in this step with a static body, moves the
     * body back to it, and pushes it out of the static bodies it then touches.
     */
    private void solveTOI(RigidBody body) {
        Contact toiContact = null;
        float toi = 1.0f;
        boolean found;
        int count;
        int iterations = 0;
        // Repeat until the contacts agree on the earliest time, which a rotating body may need.
        do {
            found = false;
            count = 0;
            for (TreeNode edge = body.contactEdges; edge != null; edge = edge.previous) {
                Contact c = edge.contact;
                if (c == toiContact || edge.other.type == 2 || c.fixtureA.sensor || c.fixtureB.sensor) {
                    continue;
                }
                toiInput.proxyA.set(c.fixtureA.shape);
                toiInput.proxyB.set(c.fixtureB.shape);
                toiInput.sweepA.copyFrom(c.fixtureA.body.sweep);
                toiInput.sweepB.copyFrom(c.fixtureB.body.sweep);
                toiInput.tMax = toi;
                TimeOfImpactSolver.instance.solve(toiOutput, toiInput);
                if (toiOutput.count == 3 && toiOutput.weight < toi) {
                    toiContact = c;
                    toi = toiOutput.weight;
                    found = true;
                }
                count++;
            }
            iterations++;
        } while (found && count > 1 && iterations < 50);

        if (toiContact == null) {
            body.advance(1.0f);
            return;
        }
        body.advance(toi);
        toiContact.update(contactManager.listener);

        count = 0;
        for (TreeNode edge = body.contactEdges; edge != null; edge = edge.previous) {
            Contact c = edge.contact;
            if (edge.other.type == 2 || c.fixtureA.sensor || c.fixtureB.sensor) {
                continue;
            }
            if (c != toiContact) {
                c.update(contactManager.listener);
            }
            if (!c.isTouching()) {
                continue;
            }
            if (count == islandContacts.length) {
                Contact[] old = islandContacts;
                islandContacts = new Contact[old.length * 2];
                System.arraycopy(old, 0, islandContacts, 0, old.length);
            }
            islandContacts[count++] = c;
        }
        toiSolver.initialize(islandContacts, count, body);
        for (int i = 0; i < 20; i++) {
            if (toiSolver.solveConstraints()) {
                break;
            }
        }
        body.sweep.center0.copyFrom(body.sweep.center);
        body.sweep.angle0 = body.sweep.angle;
        body.synchronizeFixtures();
    }
}
