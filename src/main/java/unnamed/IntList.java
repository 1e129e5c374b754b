package unnamed;

/**
 * A growable int list. data() and elements() hand out the backing array itself, which may be
 * longer than size(), so that callers can binary-search its first size() slots.
 */
public final class IntList {
    private int[] array;
    private int size;

    public IntList() {
        super();
        this.array = new int[8];
    }

    public final int size() {
        return this.size;
    }

    public final int[] data() {
        return this.array;
    }

    public final int[] elements() {
        return this.array;
    }

    public final int get(int index) {
        return this.array[index];
    }

    public final void set(int index, int value) {
        this.array[index] = value;
    }

    public final void add(int value) {
        this.insert(this.size, value);
    }

    /**
     * index must be 0 to size; the tail shifts right by one.
     */
    public final void insert(int index, int value) {
        if(this.size == this.array.length) {
            int[] array = new int[this.size << 1];
            System.arraycopy(this.array, 0, array, 0, this.size);
            this.array = array;
        }

        System.arraycopy(this.array, index, this.array, index + 1, this.size - index);
        ++this.size;
        this.array[index] = value;
    }

    public final void clear() {
        this.size = 0;
    }
}
