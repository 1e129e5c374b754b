package unnamed;

public final class ContactNode {
    public final AABB aabb = new AABB();
    private final AABB lowerBound = new AABB();
    private final AABB upperBound = new AABB();
    public float density;
    public float friction;
    public float restitution;
    public boolean sensor;
    public RigidBody body = null;
    public ContactNode next = null;
    public BroadphaseProxy proxy = null;
    public CollisionShape shape = null;
    public final IntTriple filter = new IntTriple();

    public ContactNode() {
    }

    /**
     * Sets aabb to the union of the shape's bounds under xf1 and xf2, covering the move, and
     * passes the position change to the broadphase. Skipped while proxy is null; the bounds come
     * from shape.
     */
    protected final void computeAabb(ContactList broadphase, Transform xf1, Transform xf2) {
        if (this.proxy != null) {
            AABB aabb1 = this.lowerBound;
            this.shape.computeAABB(aabb1, xf1);
            AABB aabb2 = this.upperBound;
            this.shape.computeAABB(aabb2, xf2);
            this.aabb.lowerBound.xComponent = aabb1.lowerBound.xComponent < aabb2.lowerBound.xComponent ? aabb1.lowerBound.xComponent : aabb2.lowerBound.xComponent;
            this.aabb.lowerBound.yComponent = aabb1.lowerBound.yComponent < aabb2.lowerBound.yComponent ? aabb1.lowerBound.yComponent : aabb2.lowerBound.yComponent;
            this.aabb.upperBound.xComponent = aabb1.upperBound.xComponent > aabb2.upperBound.xComponent ? aabb1.upperBound.xComponent : aabb2.upperBound.xComponent;
            this.aabb.upperBound.yComponent = aabb1.upperBound.yComponent > aabb2.upperBound.yComponent ? aabb1.upperBound.yComponent : aabb2.upperBound.yComponent;
            // Reuses lowerBound's lower corner as scratch, so this must stay after the union above
            // has read it.
            Vec2 displacement = aabb1.lowerBound;
            displacement.xComponent = xf2.position.xComponent - xf1.position.xComponent;
            displacement.yComponent = xf2.position.yComponent - xf1.position.yComponent;
            broadphase.update(this.proxy, this.aabb, displacement);
        }
    }

    /**
     * Copies c2 into filter, then marks every contact on the body that has this node as either
     * fixture. The walk follows previous links.
     */
    public final void setFilter(IntTriple c2) {
        this.filter.copyFrom(c2);
        if (this.body != null) {
            for (TreeNode edge = this.body.contactEdges; edge != null; edge = edge.previous) {
                Contact c = edge.contact;
                ContactNode fa = c.getFixtureA();
                ContactNode fb = c.getFixtureB();
                if (fa == this || fb == this) {
                    c.markVisited();
                }
            }
        }
    }
}
