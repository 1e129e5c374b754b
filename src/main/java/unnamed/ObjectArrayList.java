/*
 * A growable object list that starts with 8 slots, doubles when full, and supports appending,
 * inserting and reading from either end.
 */
package unnamed;

import midano.system.SystemUtils;

public final class ObjectArrayList {
    private Object[] array;
    private int size;

    public ObjectArrayList() {
        super();
        this.array = new Object[8];
    }

    public final int add(Object object) {
        if(this.size == this.array.length) {
            Object[] array = new Object[this.size << 1];
            SystemUtils.arrayCopy(this.array, 0, array, 0, this.size);
            this.array = array;
        }

        this.array[this.size] = object;
        ++this.size;
        return this.size - 1;
    }

    public final Object get(int index) {
        // -1 reads the last element.
        if(index < 0) {
            index += this.size;
        }

        return this.array[index];
    }

    public final void clear() {
        // Nulls each used slot so the list holds no references after clearing.
        while(this.size > 0) {
            --this.size;
            this.array[this.size] = null;
        }
    }

    public final void insert(Object object, int index) {
        if(this.size == this.array.length) {
            Object[] array = new Object[this.size << 1];
            SystemUtils.arrayCopy(this.array, 0, array, 0, this.size);
            this.array = array;
        }

        // Shifts the elements from index onward right by one; index must lie in 0..size, so
        // inserting x at 1 in [a, b] gives [a, x, b].
        SystemUtils.arrayCopy(this.array, index, this.array, index + 1, this.size - index);
        ++this.size;
        this.array[index] = object;
    }

    public final int count() {
        return this.size;
    }
}
