/*
 * An object buffer in which push writes at a head position and pop reads forward from it, while
 * count records how many slots have been written. After pushing a and b, head and count are both
 * 2. discard(2) moves head back to 0, so pop returns a, then b, then null.
 */
package unnamed;

import midano.system.SystemUtils;

public final class ObjectStack {
    private Object[] array;
    private int head;
    private int count;

    public ObjectStack() {
        this.array = new Object[2];
    }

    public final Object pop() {
        Object object = null;
        if(this.count > this.head) {
            Object[] array = this.array;
            int head = this.head;
            this.head = head + 1;
            object = array[head];
        }

        return object;
    }

    public final void discard(int count) {
        this.head -= count;
    }

    public final void push(Object object) {
        // Growth is sized from count, doubling the length until it exceeds count.
        if(this.count >= this.array.length) {
            Object[] array = this.array;
            int count = this.count;
            int insertAt = this.count;
            int length = array.length;
            if(length < count + 1) {
                do {
                    length <<= 1;
                } while(length < count + 1);
                Object[] grown = new Object[length];
                SystemUtils.arrayCopy(array, 0, grown, 0, count);
                array = grown;
            }

            if(insertAt < count) {
                SystemUtils.arrayCopy(array, insertAt, array, insertAt + 1, count - insertAt);
            }

            this.array = array;
        }

        ++this.count;
        Object[] array = this.array;
        int head = this.head;
        this.head = head + 1;
        array[head] = object;
    }
}
