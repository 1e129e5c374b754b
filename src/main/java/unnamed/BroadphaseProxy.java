package unnamed;

/**
 * A broadphase proxy: the fattened box of one fixture. userData is the ContactNode.
 */
public final class BroadphaseProxy {
    public final AABB aabb = new AABB();
    public int index;
    public Object userData;

    public BroadphaseProxy() {
    }
}
