/*
 * A first-in, first-out queue of longs. store[0][0] holds the item count and store[1] is the
 * backing array, which starts with 4 slots and grows by doubling.
 */
package unnamed;

import midano.system.SystemUtils;

public final class LongQueue {
    private long[][] store;

    public LongQueue() {
        store = new long[][]{{0L}, new long[4]};
    }

    /**
     * Call only when the queue holds at least one item.
     */
    public final long remove() {
        // Returns index 0, the earliest item added, since add appends at the end.
        long rslt = store[1][0];
        long q[] = store[1];
        int len = (int)store[0][0];
        if(1<len) SystemUtils.copyLongs(q, 1, q, (--len));
        store[1] = q;
        store[0][0] -=1L;
        return rslt;
    }

    public final void add(long item) {
        store[0][0] +=1L;
        int len = (int)store[0][0];
        int fullLen = store[1].length;
        // Grows by doubling until the new item fits. For example, the 5th add on a 4-slot array
        // grows it to 8 slots and copies the old items across.
        if(len > fullLen) {
            int newLen = fullLen;
            while(newLen<len) {
                newLen <<=1;
            }
            long[] tmp = new long[newLen];
            SystemUtils.copyLongs(store[1], 0, tmp, store[1].length);
            store[1] = tmp;
        }
        store[1][(int)store[0][0] - 1] = item;
    }
}
