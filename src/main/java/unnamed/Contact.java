/*
 * Tracks one pair of fixtures as a contact: their manifold, the links for a doubly linked contact
 * list, and two tree nodes. setFixtures (or reset) readies a pooled instance, and update then
 * recomputes the manifold once per step. For sensors, update runs only an overlap test; otherwise
 * it calls the subclass's evaluate. It then carries impulses over from the previous manifold,
 * keeps the touching bit in flags current, and wakes both bodies when touching changes. With a
 * listener present, it links the two game items when contact begins and reports the end through
 * ContactListener.
 */
package unnamed;

public abstract class Contact {
    /**
     * Bit 2 is the touching state that update writes and isTouching reads, bit 4 is set on every
     * update and read by isDirty, and bit 8 is set by markVisited.
     */
    public int flags;
    public Contact prev;
    public Contact next;
    public float restitution;
    /**
     * Both tree nodes and the manifold are created once in the constructor; reset and setFixtures
     * only unlink them, so one instance can be reused for another pair.
     */
    public TreeNode nodeA = null;
    public TreeNode nodeB = null;
    public ContactNode fixtureA = null;
    public ContactNode fixtureB = null;
    public Manifold manifold;

    protected Contact() {
        this.nodeA = new TreeNode();
        this.nodeB = new TreeNode();
        this.manifold = new Manifold();
    }

    /**
     * Returns the contact to its unused state: no fixtures, no flags, an empty manifold and every
     * link cleared.
     */
    public final void reset() {
        this.flags = 0;
        this.fixtureA = null;
        this.fixtureB = null;
        this.manifold.pointCount = 0;
        this.prev = null;
        this.next = null;
        this.nodeA.contact = null;
        this.nodeA.next = null;
        this.nodeA.previous = null;
        this.nodeA.other = null;
        this.nodeB.contact = null;
        this.nodeB.next = null;
        this.nodeB.previous = null;
        this.nodeB.other = null;
        this.restitution = 0.0f;
    }

    /**
     * Clears the same state as reset and then binds the two fixtures; update reads both fixtures
     * and their bodies without null checks, so this must come first.
     */
    public void setFixtures(ContactNode fixtureA, ContactNode fixtureB) {
        this.flags = 0;
        this.fixtureA = fixtureA;
        this.fixtureB = fixtureB;
        this.manifold.pointCount = 0;
        this.prev = null;
        this.next = null;
        this.nodeA.contact = null;
        this.nodeA.next = null;
        this.nodeA.previous = null;
        this.nodeA.other = null;
        this.nodeB.contact = null;
        this.nodeB.next = null;
        this.nodeB.previous = null;
        this.nodeB.other = null;
        this.restitution = 0.0f;
    }

    /**
     * Subclasses fill the manifold for the shape pair at these transforms; update treats a
     * pointCount above zero as touching.
     */
    public abstract void evaluate(Manifold manifold, Transform transformA, Transform transformB);

    public final void update(ContactListener listener) {
        // The temporary copy keeps last step's points and impulses while evaluate overwrites
        // this.manifold; both return paths below call Manifold.resetPool.
        Manifold cachedManifold = Manifold.obtain();
        cachedManifold.copyFrom(this.manifold);
        this.flags |= 4;
        boolean wasTouching = (this.flags & 2) == 2;
        boolean sensor = this.fixtureA.sensor || this.fixtureB.sensor;
        RigidBody bodyA = this.fixtureA.body;
        RigidBody bodyB = this.fixtureB.body;
        Transform transformA = bodyA.transform;
        Transform transformB = bodyB.transform;
        boolean touching;
        // If a fixture is a sensor, only an overlap test runs and the manifold is emptied, so no
        // impulses survive.
        if (sensor) {
            CollisionShape shapeA = this.fixtureA.shape;
            CollisionShape shapeB = this.fixtureB.shape;
            touching = Collision.instance.evaluate(shapeA, shapeB, transformA, transformB);
            this.manifold.pointCount = 0;
        } else {
            evaluate(this.manifold, transformA, transformB);
            touching = this.manifold.pointCount > 0;

            // carry impulses over from matching points of the previous manifold
            for (int i = 0; i < this.manifold.pointCount; i++) {
                ManifoldPoint point = this.manifold.points[i];
                // Each new point starts with zero impulse, so a point with no match in the old
                // manifold gets no warm start.
                point.normalImpulse = 0.0f;
                point.tangentImpulse = 0.0f;
                ScoreState id1 = point.state;
                for (int j = 0; j < cachedManifold.pointCount; j++) {
                    ManifoldPoint cachedPoint = cachedManifold.points[j];
                    ScoreState id2 = cachedPoint.state;
                    FeatureSet f1 = id1.stats;
                    FeatureSet f2 = id2.stats;
                    // Points match only when all four feature ids agree, e.g. reference edge 1,
                    // incident edge 0, vertex 2, flip 0 on both sides; the first cached match is
                    // taken and the search stops.
                    if (f1.referenceEdge == f2.referenceEdge
                            && f1.incidentEdge == f2.incidentEdge
                            && f1.incidentVertex == f2.incidentVertex
                            && f1.flip == f2.flip) {
                        point.normalImpulse = cachedPoint.normalImpulse;
                        point.tangentImpulse = cachedPoint.tangentImpulse;
                        break;
                    }
                }
            }

            // Bodies are woken only when contact starts or stops, and only in the non-sensor
            // branch.
            if (touching != wasTouching) {
                bodyA.setAwake(true);
                bodyB.setAwake(true);
            }
        }

        if (touching) {
            this.flags |= 2;
        } else {
            // -3 is the complement of 2, so this clears only the touching bit and leaves bits 4
            // and 8 as they were.
            this.flags &= -3;
        }

        // Without a listener, no begin or end notifications happen, but the flags above are still
        // updated.
        if (listener == null) {
            Manifold.resetPool();
            return;
        }

        // On a new contact, each body's game item is told about the other, and only when both
        // bodies carry one.
        if (!wasTouching && touching) {
            GameItem itemA = (GameItem) this.fixtureA.body.userData;
            GameItem itemB = (GameItem) this.fixtureB.body.userData;
            if (itemA != null && itemB != null) {
                itemA.onAttach(itemB);
                itemB.onAttach(itemA);
            }
        }

        // The end of a contact is reported through the static ContactListener.endContact; the
        // listener argument only decides whether this runs.
        if (wasTouching && !touching) {
            ContactListener.endContact(this);
        }

        Manifold.resetPool();
    }

    public final Manifold getManifold() {
        return this.manifold;
    }

    public final boolean isTouching() {
        return (this.flags & 2) == 2;
    }

    public final boolean isDirty() {
        return (this.flags & 4) == 4;
    }

    public final Contact getNext() {
        return this.next;
    }

    public final ContactNode getFixtureA() {
        return this.fixtureA;
    }

    public final ContactNode getFixtureB() {
        return this.fixtureB;
    }

    /**
     * Sets bit 8 and leaves the touching and dirty bits unchanged.
     */
    public final void markVisited() {
        this.flags |= 8;
    }
}
