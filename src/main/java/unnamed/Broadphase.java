package unnamed;

/**
 * Holds the broadphase proxies in a flat table; a query tests every live proxy. Indexes of
 * removed proxies are reused, so they stay small enough for ContactPair's 16-bit key.
 */
public final class Broadphase {
    /** Margin added around each box so small moves need no update. */
    private static final float MARGIN = 0.1f;

    private BroadphaseProxy[] proxies = new BroadphaseProxy[16];
    private int[] freeIndexes = new int[16];
    private int freeCount;
    private int used;

    public final BroadphaseProxy create(AABB aabb, Object userData) {
        BroadphaseProxy proxy = new BroadphaseProxy();
        proxy.userData = userData;
        fatten(proxy.aabb, aabb);
        if (freeCount > 0) {
            proxy.index = freeIndexes[--freeCount];
        } else {
            if (used == proxies.length) {
                BroadphaseProxy[] old = proxies;
                proxies = new BroadphaseProxy[old.length * 2];
                System.arraycopy(old, 0, proxies, 0, old.length);
            }
            proxy.index = used++;
        }
        proxies[proxy.index] = proxy;
        return proxy;
    }

    public final void remove(BroadphaseProxy proxy) {
        proxies[proxy.index] = null;
        if (freeCount == freeIndexes.length) {
            int[] old = freeIndexes;
            freeIndexes = new int[old.length * 2];
            System.arraycopy(old, 0, freeIndexes, 0, old.length);
        }
        freeIndexes[freeCount++] = proxy.index;
    }

    /**
     * Returns false while the proxy's box still holds aabb. Otherwise the box is rebuilt around
     * aabb and stretched by twice the displacement in its direction, and true is returned.
     */
    public final boolean update(BroadphaseProxy proxy, AABB aabb, Vec2 displacement) {
        if (proxy.aabb.contains(aabb)) {
            return false;
        }
        AABB box = proxy.aabb;
        fatten(box, aabb);
        float dx = 2.0f * displacement.xComponent;
        float dy = 2.0f * displacement.yComponent;
        if (dx < 0.0f) {
            box.lowerBound.xComponent += dx;
        } else {
            box.upperBound.xComponent += dx;
        }
        if (dy < 0.0f) {
            box.lowerBound.yComponent += dy;
        } else {
            box.upperBound.yComponent += dy;
        }
        return true;
    }

    /**
     * Passes every proxy whose box overlaps aabb to the filter, until it returns false.
     */
    public final void query(ItemFilter filter, AABB aabb) {
        for (int i = 0; i < used; i++) {
            BroadphaseProxy proxy = proxies[i];
            if (proxy != null && proxy.aabb.overlaps(aabb) && !filter.accepts(proxy)) {
                return;
            }
        }
    }

    /**
     * A flat table needs no rebalancing.
     */
    public final void sweep(int iterations) {
    }

    private static void fatten(AABB out, AABB aabb) {
        out.lowerBound.set(aabb.lowerBound.xComponent - MARGIN, aabb.lowerBound.yComponent - MARGIN);
        out.upperBound.set(aabb.upperBound.xComponent + MARGIN, aabb.upperBound.yComponent + MARGIN);
    }
}
