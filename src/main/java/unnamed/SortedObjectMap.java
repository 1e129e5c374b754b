/*
 * Maps int keys to objects with two parallel lists kept sorted by key. Lookups binary-search the
 * keys, while get(n) returns the value at position n, not the value for key n.
 */
package unnamed;

public final class SortedObjectMap implements ItemSource {
	private IntList keys = new IntList();
	private ObjectList values = new ObjectList();
	
	public final int size() {
		return this.keys.size();
	}

	public final Object get(int n) {
		return this.values.get(n);
	}

	public final void put(int key, Object value) {
		int count = this.keys.size();
		int index = ArrayUtils.binarySearch(key, this.keys.elements(), count);
		if (index < 0) {
			// A negative index is the complement of the insertion point: -3 means slot 2. Both
			// lists shift at the same index, so keys and values stay paired.
			this.keys.insert(~index, key);
			this.values.insert(~index, value);
		} else {
			this.keys.set(index, key);
			this.values.set(index, value);
		}
	}

	public final Object getOrNull(int key) {
		int index = ArrayUtils.binarySearch(key, this.keys.elements(), this.keys.size());
		return index < 0 ? null : this.values.get(index);
	}

	public final Object lookup(int key) {
		return this.getOrNull(key);
	}

	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append('[');
		int count = this.keys.size();
		if (count > 0) {
			for (int i = 0; i < count; ++i) {
				sb.append(this.keys.get(i));
				sb.append(':');
				sb.append(this.get(i).toString());
				sb.append(',');
			}
			// Removes the trailing comma; an empty map prints [].
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append(']');
		return sb.toString();
	}
}
