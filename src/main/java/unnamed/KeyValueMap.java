/*
 * Maps strings to objects through two parallel lists kept in key order. Each lookup is a binary
 * search over the keys, and the index found is used on both lists together. This sorted order also
 * lets callers walk entries by index through size, get(int) and keyAt.
 */
package unnamed;

public final class KeyValueMap implements ItemSource {
    private ObjectList keys = new ObjectList();
    private ObjectList values = new ObjectList();

    @Override
    public final int size() {
        return this.keys.size();
    }

    @Override
    public final Object get(int index) {
        return this.values.get(index);
    }

    public final Object get(String key) {
        // A negative index means the key is absent, so the lookup returns null; a stored null
        // value looks the same.
        int idx = ArrayUtils.binarySearch(key, this.keys.keyArray(), this.keys.size());
        return idx < 0 ? null : this.values.get(idx);
    }

    public final void put(String key, Object value) {
        int size = this.keys.size();
        int idx = ArrayUtils.binarySearch(key, this.keys.keyArray(), size);
        if (idx < 0) {
            // A missing key gets ~idx, its insertion point: with keys [a, c], putting b gives -2,
            // so b and its value go in at index 1.
            this.keys.insert(~idx, key);
            this.values.insert(~idx, value);
        } else {
            // An existing key keeps its position, and only its value changes.
            this.keys.set(idx, key);
            this.values.set(idx, value);
        }
    }

    public final String keyAt(int index) {
        return (String) this.keys.get(index);
    }

    public final boolean remove(String key) {
        int idx = ArrayUtils.binarySearch(key, this.keys.keyArray(), this.keys.size());
        if (idx < 0)
            return false;
        // Both lists drop the same index so keys and values stay aligned.
        this.keys.removeAt(idx);
        this.values.removeAt(idx);
        return true;
    }

    @Override
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append('[');
        int count = this.keys.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                sb.append(keyAt(i));
                sb.append(':');
                Object obj = get(i);
                // Nested maps are printed as a placeholder rather than their contents.
                if (obj instanceof KeyValueMap)
                    obj = "[MapSO]";
                sb.append(obj.toString());
                sb.append(',');
            }

            // Removes the comma after the last entry, so {a:1, b:2} prints as [a:1,b:2].
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(']');
        return sb.toString();
    }
}
