package unnamed;

public final class ContactNode {
    public final AABB aabb = new AABB();
    private final AABB lowerBound = new AABB();
    private final AABB upperBound = new AABB();
    public float posX;
    public float posY;
    public float angle;
    public boolean awake;
    public Body2 body = null;
    public ContactNode next = null;
    public Body shape = null;
    public Shape2 tree = null;
    public final IntTriple contacts = new IntTriple();

    public ContactNode() {
    }

    /**
     * Sets aabb to the union of the shape's bounds under xf1 and xf2, covering the move, and
     * passes the position change to the broadphase. Skipped while shape is null; the bounds come
     * from tree.
     */
    protected final void computeAabb(ContactList broadphase, Transform xf1, Transform xf2) {
        if (this.shape != null) {
            Shape2 shape = this.tree;
            AABB aabb1 = this.lowerBound;
            shape.computeBounds(aabb1, xf1);
            Shape2 shape2 = this.tree;
            AABB aabb2 = this.upperBound;
            shape2.computeBounds(aabb2, xf2);
            this.aabb.lower.xComponent = aabb1.lower.xComponent < aabb2.lower.xComponent ? aabb1.lower.xComponent : aabb2.lower.xComponent;
            this.aabb.lower.yComponent = aabb1.lower.yComponent < aabb2.lower.yComponent ? aabb1.lower.yComponent : aabb2.lower.yComponent;
            this.aabb.upper.xComponent = aabb1.upper.xComponent > aabb2.upper.xComponent ? aabb1.upper.xComponent : aabb2.upper.xComponent;
            this.aabb.upper.yComponent = aabb1.upper.yComponent > aabb2.upper.yComponent ? aabb1.upper.yComponent : aabb2.upper.yComponent;
            // Reuses lowerBound's lower corner as scratch, so this must stay after the union above
            // has read it.
            Vec2 displacement = aabb1.lower;
            Vec2 vec2 = xf2.position;
            Vec2 vec22 = xf1.position;
            displacement.xComponent = vec2.xComponent - vec22.xComponent;
            displacement.yComponent = vec2.yComponent - vec22.yComponent;
            broadphase.update(this.shape, this.aabb, displacement);
        }
    }

    /**
     * Copies c2 into contacts, then marks every contact on the body that has this node as either
     * fixture. The walk follows previous links.
     */
    public final void unlinkContacts(IntTriple c2) {
        this.contacts.copyFrom(c2);
        if (this.body != null) {
            for (TreeNode edge = this.body.contactList; edge != null; edge = edge.previous) {
                Contact c = edge.meta;
                ContactNode fa = c.getFixtureA();
                ContactNode fb = c.getFixtureB();
                if (fa == this || fb == this) {
                    c.markVisited();
                }
            }
        }
    }
}
