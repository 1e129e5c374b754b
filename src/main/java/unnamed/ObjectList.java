package unnamed;

/**
 * A growable object list. getArray() and keyArray() hand out the backing array itself, which may
 * be longer than size().
 */
public final class ObjectList implements ItemSource {
    private Object[] array;
    private int size;

    public ObjectList() {
        super();
        this.array = new Object[8];
    }

    public final int size() {
        return this.size;
    }

    public final Object get(int index) {
        return this.array[index];
    }

    public final Object elementAt(int index) {
        return this.array[index];
    }

    public final void set(int index, Object object) {
        this.array[index] = object;
    }

    public final Object[] getArray() {
        return this.array;
    }

    public final Object[] keyArray() {
        return this.array;
    }

    public final void add(Object object) {
        this.insert(this.size, object);
    }

    /**
     * index must be 0 to size; the tail shifts right by one.
     */
    public final void insert(int index, Object object) {
        if(this.size == this.array.length) {
            Object[] array = new Object[this.size << 1];
            System.arraycopy(this.array, 0, array, 0, this.size);
            this.array = array;
        }

        System.arraycopy(this.array, index, this.array, index + 1, this.size - index);
        ++this.size;
        this.array[index] = object;
    }

    /**
     * Removes the element at index and returns it; the tail shifts left by one.
     */
    public final Object take(int index) {
        Object object = this.array[index];
        --this.size;
        System.arraycopy(this.array, index + 1, this.array, index, this.size - index);
        this.array[this.size] = null;
        return object;
    }

    public final void remove(int index) {
        this.take(index);
    }

    public final void removeAt(int index) {
        this.take(index);
    }

    /**
     * The first index at or after from whose element equals object, or -1.
     */
    public final int indexOf(Object object, int from) {
        for(int i = from; i < this.size; ++i) {
            if(object.equals(this.array[i])) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The first null slot at or after from, below size, or -1.
     */
    public final int indexOfEmpty(int from) {
        for(int i = from; i < this.size; ++i) {
            if(this.array[i] == null) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Each slot is nulled so cleared references are released.
     */
    public final void clear() {
        while(this.size > 0) {
            --this.size;
            this.array[this.size] = null;
        }
    }
}
