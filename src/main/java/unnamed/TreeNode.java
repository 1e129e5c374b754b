package unnamed;

/**
 * Public links that all start null; linking both directions is left to callers.
 */
public final class TreeNode {
    public RigidBody content;
    public Contact meta;
    public TreeNode next;
    public TreeNode previous;

    public TreeNode() {
        this.content = null;
        this.meta = null;
        this.next = null;
        this.previous = null;
    }
}
