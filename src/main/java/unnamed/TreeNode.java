package unnamed;

/**
 * A contact edge in a body's contact list: contact is the contact, other the body on its far side.
 * Public links that all start null; linking both directions is left to callers.
 */
public final class TreeNode {
    public RigidBody other;
    public Contact contact;
    public TreeNode next;
    public TreeNode previous;

    public TreeNode() {
        this.other = null;
        this.contact = null;
        this.next = null;
        this.previous = null;
    }
}
