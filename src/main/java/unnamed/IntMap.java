/*
 * Maps int keys to int values through two parallel lists kept sorted by key, so lookups and
 * inserts binary-search the key list and then use the same index in the value list. put either
 * overwrites at the found index or inserts into both lists at the insertion point, which keeps
 * them aligned and ordered. Missing keys read as 0 through get and addTo, or as the caller's
 * default otherwise.
 */
package unnamed;

public final class IntMap {
    private IntList keys = new IntList();
    private IntList values = new IntList();

    public final int get(int key) {
        return this.getOrDefault(key, 0);
    }

    public final void put(int key, int value) {
        int index = ArrayUtils.binarySearch(key, this.keys.data(), this.keys.size());
        if (index < 0) {
            // not present: the complement is the insertion point
            index = ~index;
            this.keys.insert(index, key);
            this.values.insert(index, value);
        } else {
            this.keys.set(index, key);
            this.values.set(index, value);
        }
    }

    public final int getOrDefault(int key, int defaultValue) {
        int index = ArrayUtils.binarySearch(key, this.keys.data(), this.keys.size());
        if (index >= 0) {
            defaultValue = this.values.get(index);
        }

        return defaultValue;
    }

    public final int toPercent(int key, int defaultValue) {
        return this.getOrDefault(key, defaultValue);
    }

    public final int addTo(int key, int amount) {
        // An absent key counts as 0, so addTo(7, 3) on an empty map stores and returns 3.
        int sum = this.getOrDefault(key, 0) + amount;
        this.put(key, sum);
        return sum;
    }

    @Override
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append('[');
        int count = this.keys.size();
        if (count > 0) {
            for(int i = 0; i < count; ++i) {
                buffer.append(this.keys.get(i));
                buffer.append(':');
                buffer.append(this.values.get(i));
                buffer.append(',');
            }

            // Drops the trailing comma, giving e.g. [1:5,4:2]; an empty map skips this and prints
            // [].
            buffer.deleteCharAt(buffer.length() - 1);
        }

        buffer.append(']');
        return buffer.toString();
    }
}
