package unnamed;

public final class ContactPair {

	public BroadphaseProxy first;
	public BroadphaseProxy second;

	private long key;
	 
	/** Sorts m[lo0, hi0) by key. */
	public static void sortPairs(ContactPair[] m, int lo0, int hi0) {
		int hi;
		for (; lo0 < hi0; lo0 = hi + 1) {
			int lo = lo0 + 1;
			hi = hi0 - 1;
			// Keys equal to the pivot end up on its left.
			ContactPair pivot = m[lo0];

			while (true) {
				// skip elements not greater than the pivot from the left
				if (lo <= hi0 - 1 && m[lo].key <= pivot.key) {
					++lo;
					continue;
				}

				// skip elements greater than the pivot from the right
				while (hi > lo0 && m[hi].key > pivot.key) {
					--hi;
				}

				if (lo >= hi) {
					break;
				}

				ContactPair T = m[lo];
				m[lo] = m[hi];
				m[hi] = T;
			}

			// put the pivot into its final place, sort the left part
			// recursively and continue with the right part
			m[lo0] = m[hi];
			m[hi] = pivot;
			sortPairs(m, lo0, hi);
		}
	}

	public void setPair(BroadphaseProxy f, BroadphaseProxy s) {
		first = f;
		second = s;
		// Orders pairs by first.index, then second.index, only while second.index fits in 16 bits.
		// The shift happens in int before widening to long.
		key = (second.index | (first.index << 16));
	}

}
