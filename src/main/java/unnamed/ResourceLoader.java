/*
 * Loads a process's resources from ResourceManager in time-sliced steps. allocate() marks the
 * indices a process lists. updateRequests() turns marked but not loaded indices into requests and
 * sets total. loadStep() is then called again and again: with pending nonzero it loads requested
 * items for up to 100 units of SystemUtils.currentTime(), and with pending at 0 it releases
 * granted items that are no longer allocated. load() and forceRelease() skip the queue and load or
 * release one process's resources at once.
 */
package unnamed;

import midano.system.ResourceManager;
import midano.system.SystemUtils;

/**
 * Keeps three bit sets per slot 0..6: allocated (indices a process lists), granted (loaded) and
 * requested (allocated but not granted, rebuilt by updateRequests). Slots 0..5 follow
 * ResourceManager types; slot 6 is used by releaseNextUnused and grantNextRequested.
 */
public final class ResourceLoader {
    private FixedBitSet[] allocated;
    private FixedBitSet[] requested;
    private FixedBitSet[] granted;
    /**
     * Per-visit load budget for loadStep; only indices 0..5 are read there.
     */
    private static final int[] batchLimits = {1, 100, 5, 10, 1, 1, 1};
    /**
     * These are the bit set capacities for slots 0..5. Slot 6 is built with capacity 0 in the
     * constructor.
     */
    private static final int[] resourceCounts = {22, 579, 1202, 67, 4, 157};
    public int pending;
    public int total;

    public ResourceLoader() {
        this.allocated = new FixedBitSet[7];
        this.requested = new FixedBitSet[7];
        this.granted = new FixedBitSet[7];
        for (int i = 0; i < 7; i++) {
            int capacity = (i == 6) ? 0 : resourceCounts[i];
            this.allocated[i] = new FixedBitSet(capacity);
            this.requested[i] = new FixedBitSet(capacity);
            this.granted[i] = new FixedBitSet(capacity);
        }
    }

    public final void clearAllocated() {
        for (int i = 0; i < 7; i++) {
            this.allocated[i].clearAll();
        }
    }

    public final void allocate(int processId) {
        for (int resType = 0; resType < 6; resType++) {
            if (ResourceManager.isValidType(resType)) {
                int idx = 0;
                while (true) {
                    idx = ResourceManager.nextIndex(processId, resType, idx);
                    // nextIndex is walked from 0, and any result of 0 or below ends the walk.
                    // Because of this, index 0 is never marked here, and the same holds in load
                    // and forceRelease.
                    if (idx <= 0) {
                        break;
                    }
                    this.allocated[resType].set(idx);
                }
            }
        }
    }

    public final void load(int processId) {
        for (int resType = 0; resType < 6; resType++) {
            if (ResourceManager.isValidType(resType)) {
                int idx = 0;
                while (true) {
                    idx = ResourceManager.nextIndex(processId, resType, idx);
                    if (idx <= 0) {
                        break;
                    }
                    // Already granted indices are skipped, so calling load twice for one process
                    // loads each resource once.
                    if (!this.granted[resType].isSet(idx)) {
                        this.granted[resType].set(idx);
                        ResourceManager.loadResource(resType, idx);
                    }
                }
            }
        }
    }

    public final boolean updateRequests() {
        boolean hasUnneeded = false;
        this.pending = 0;
        // total starts at 1 and adds the count of every request. Five requested items give total
        // 6, which keeps pending/total from dividing by zero.
        this.total = 1;

        for (int i = 0; i < 7; i++) {
            // Slot 6 is always rebuilt. Slots 0..5 are rebuilt only when ResourceManager reports
            // the type as valid.
            if (i < 6 && !ResourceManager.isValidType(i)) {
                continue;
            }
            FixedBitSet alloc = this.allocated[i];
            FixedBitSet req = this.requested[i];
            req.clearAll();
            int size = alloc.getSize();
            for (int idx = 0; idx < size; idx++) {
                if (alloc.isSet(idx) && !this.granted[i].isSet(idx)) {
                    req.set(idx);
                }
            }
        }

        for (int i = 0; i < 7; i++) {
            this.total = this.total + this.requested[i].cardinality();
        }

        for (int i = 0; i < 7; i++) {
            if (i != 6 && !ResourceManager.isValidType(i)) {
                continue;
            }
            FixedBitSet alloc = this.allocated[i];
            FixedBitSet gr = this.granted[i];
            int size = alloc.getSize();
            // Scans from the top index down. Any index that is granted but no longer allocated
            // counts, and loadStep later releases it.
            while (true) {
                if (size <= 0) break;
                size--;
                // The scan stops at the first surplus in each slot. Example: allocated {2},
                // granted {2, 5}, size 10 counts down 9…5 and stops at 5.
                if (!alloc.isSet(size) && gr.isSet(size)) {
                    hasUnneeded = true;
                    break;
                }
            }
        }
        // Returns true when anything is waiting to load (total above 1) or anything granted is no
        // longer allocated.
        return hasUnneeded || this.total > 1;
    }

    public final void forceRelease(int processId) {
        for (int resType = 0; resType < 6; resType++) {
            if (ResourceManager.isValidType(resType)) {
                int idx = 0;
                while (true) {
                    idx = ResourceManager.nextIndex(processId, resType, idx);
                    if (idx <= 0) {
                        break;
                    }
                    if (this.granted[resType].isSet(idx)) {
                        this.granted[resType].clear(idx);
                        ResourceManager.releaseResource(resType, idx);
                        String rel = "Force release resource " + resType + ", " + idx;
                    }
                }
            }
        }
    }

    public final boolean loadStep() {
        if (this.pending != 0) {
            long deadline = 100L + SystemUtils.currentTime();
            int emptyStreak = 0;
            int tick = 0;
            while (SystemUtils.currentTime() < deadline) {
                int t = tick++;
                // Visits slots 0..5 round-robin by tick % 6 and skips invalid types without
                // touching emptyStreak. Each visit loads up to batchLimits[slot] items: 100 for
                // slot 1, 5 for slot 2, 10 for slot 3, and 1 for the others.
                int resId = t % 6;
                if (!ResourceManager.isValidType(resId)) {
                    continue;
                }
                FixedBitSet req = this.requested[resId];
                if (req.cardinality() > 0) {
                    int budget = batchLimits[resId];
                    while (SystemUtils.currentTime() < deadline && budget > 0) {
                        // Each loaded index is cleared from requested and set in granted before
                        // loadResource. The per-visit loop also stops at the deadline.
                        int idx = req.nextSetBit();
                        if (idx < 0) {
                            break;
                        }
                        req.clear(idx);
                        this.granted[resId].set(idx);
                        ResourceManager.loadResource(resId, idx);
                        budget--;
                    }
                    emptyStreak = 0;
                } else {
                    emptyStreak++;
                }
                // More than 6 empty visits in a row, a full round of six slots plus one, ends the
                // call with false and leaves pending as it was.
                if (emptyStreak > 6) {
                    // nothing left to load: leave the pending count as it is
                    return false;
                }
            }
        } else {
            for (int resId = 0; resId < 6; resId++) {
                if (!ResourceManager.isValidType(resId)) {
                    continue;
                }
                FixedBitSet alloc = this.allocated[resId];
                int limit = resourceCounts[resId];
                for (int idx = 0; idx < limit; idx++) {
                    // The release pass walks the full resourceCounts range of each valid slot and
                    // releases every granted index whose allocated bit reads 0.
                    if (alloc.get(idx) == 0 && this.granted[resId].isSet(idx)) {
                        this.granted[resId].clear(idx);
                        ResourceManager.releaseResource(resId, idx);
                    }
                }
            }
        }
        // pending becomes total minus what is still requested, i.e. 1 plus the loads done since
        // updateRequests. Example: total 6 with 2 left gives 4. Once updateRequests has run, this
        // keeps pending at 1 or more, so the next call takes the loading branch.
        this.pending = this.total;
        for (int k = 0; k < 7; k++) {
            this.pending = this.pending - this.requested[k].cardinality();
        }
        return true;
    }

    public final int releaseNextUnused() {
        FixedBitSet alloc = this.allocated[6];
        FixedBitSet gr = this.granted[6];
        int size = alloc.getSize();
        // Clears the bit of the lowest slot-6 index that is granted but not allocated, and returns
        // that index. It makes no ResourceManager call. It returns -1 when there is none.
        for (int idx = 0; idx < size; idx++) {
            if (gr.isSet(idx) && !alloc.isSet(idx)) {
                gr.clear(idx);
                return idx;
            }
        }
        return -1;
    }

    public final int grantNextRequested() {
        // Moves the index nextSetBit() gives from requested to granted and adds 1 to pending. It
        // returns -1 when slot 6 has no request.
        int idx = this.requested[6].nextSetBit();
        if (idx < 0) {
            return -1;
        }
        this.requested[6].clear(idx);
        this.granted[6].set(idx);
        this.pending = this.pending + 1;
        return idx;
    }
}
