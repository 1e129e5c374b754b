/*
 * A growable list whose count and element array live together in one two-slot Object array: slot 0
 * is an int[1] count and slot 1 the elements.
 */
package unnamed;

import midano.system.SystemUtils;

public final class IndexedObjectList {
    private Object[] storage;

    public IndexedObjectList() {
        this.storage = new Object[] {new int[1], new Object[8]};
    }

    private int size() {
        return ((int[])this.storage[0])[0];
    }

    private Object[] elements() {
        return (Object[])this.storage[1];
    }

    public final int add(Object object) {
        if(this.size() == this.elements().length) {
            // Doubles capacity when full: 8, 16, 32 and so on.
            Object[] array = new Object[this.size() << 1];
            SystemUtils.arrayCopy(this.elements(), 0, array, 0, this.size());
            this.storage[1] = array;
        }

        int index = this.size();
        this.elements()[index] = object;
        ++((int[])this.storage[0])[0];
        return index;
    }

    public final Object get(int index) {
        // Negative indexes count from the end: -1 with five elements reads index 4.
        if(index < 0) {
            index += this.size();
        }

        return this.elements()[index];
    }

    /**
     * Only resets the count; old references stay in the array.
     */
    public final void clear() {
        ((int[])this.storage[0])[0] = 0;
    }

    public final int count() {
        return this.size();
    }

    /**
     * Puts the object in the first null slot below the count, or appends it when there is none,
     * and returns the index used.
     */
    public final int addOrReuse(Object object) {
        int i;
        Object[] array = this.elements();
        int size = this.size();
        for(i = 0; i < size; ++i) {
            if(array[i] == null) {
                break;
            }
        }

        // No free slot found
        if(i >= size) {
            i = -1;
        }

        if(i >= 0) {
            this.elements()[i] = object;
        }
        else {
            i = this.add(object);
        }

        return i;
    }
}
