package unnamed;

/**
 * ContactList collects the overlapping pairs of moved bodies
 * found by the broadphase.
 */
public final class ContactList implements ItemFilter  {
	private final Broadphase store;

	// moved bodies to update
	private BroadphaseProxy[] entries;

	private int size;
	// list of contact pairs created by the broadphase
	private int pairCapacity = 16;
	private ContactPair[] pairs = new ContactPair[pairCapacity];
	private int pairCount = 0;

	private BroadphaseProxy current;
	public ContactList() {
		for (int i = 0; i < pairCapacity; i++) {
			pairs[i] = new ContactPair();
		}

		// capacity is already 16 here because field initializers run before the constructor body.
		entries = new BroadphaseProxy[capacity];
		store = new Broadphase();
		current = null;
	}

	// current capacity of the entries array
	private int capacity = 16;

	// add an item to the moves array for collision
	// If the array is full, double its size
	private void addEntry(final BroadphaseProxy item) {
		// Grows by doubling and copies the old entries, so queued bodies keep their order.
		if (size == capacity) {
			BroadphaseProxy[] old = entries;
			capacity *= 2;
			entries = new BroadphaseProxy[capacity];
			for (int i = 0; i < old.length; ++i) {
				entries[i] = old[i];
			}
		}

		entries[size] = item;
		++size;
	}

	public final BroadphaseProxy create(final AABB aabb, final Object userData) {
		final BroadphaseProxy checkNode = store.create(aabb, userData);
		++count;

		// queue the new body for the next flush
		addEntry(checkNode);

		return checkNode;
	}

	public final void remove(final BroadphaseProxy checkNode) {
		for (int i = 0; i < size; ++i) {
			if (entries[i] == checkNode) {
				// The slot is nulled rather than removed so the indices of the other queued bodies
				// stay valid; flush skips null slots.
				entries[i] = null;
				break;
			}
		}
		--count;

		store.remove(checkNode);
	}

	// When a body moves, add it to the move list
	public final void update(final BroadphaseProxy proxy, final AABB aabb, Vec2 displacement) {
		boolean buffer = store.update(proxy, aabb, displacement);
		if (buffer) {
			addEntry(proxy);
		}
	}

	// number of live proxies
	private int count = 0;

	public final void flush(ContactManager callback) {
		pairCount = 0;

		// Query the broadphase for every moved body

		for (int i = 0; i < size; ++i) {
			BroadphaseProxy queryProxy = entries[i];
			// Set before the null check; accepts() reads it while the broadphase is queried.
			current = queryProxy;

			if (queryProxy == null) {
				continue;
			}

			AABB fatAABB = queryProxy.aabb;

			// Query tree, create pairs and add them to the pair buffer
			store.query(this, fatAABB);
		}

		// Reset move buffer
		size = 0;

		// Sort the pair array so that ALL possible duplicate collision pairs
		// will be right next to each other

		ContactPair.sortPairs(pairs, 0, pairCount);

		// Send the pairs to the callback

		for (int i = 0; i < pairCount; ) {
			ContactPair primaryPair = pairs[i];
			BroadphaseProxy proxyA = primaryPair.first;
			BroadphaseProxy proxyB = primaryPair.second;

			// After the sort, equal pairs are adjacent, so each distinct pair reaches the callback
			// once per flush.
			callback.addContact(proxyA.userData, proxyB.userData);

			++i;

			// Skip any duplicate pairs, do not send to callback queue
			while (i < pairCount) {
				ContactPair pair = pairs[i];

				if (pair.first != primaryPair.first || pair.second != primaryPair.second) {
					break;
				}
				++i;
			}
		}
		store.sweep(2);
	}

	// Called by the broadphase while querying; records a pair with the
	// current body, ordered by index
	@Override
	public final boolean accepts(final BroadphaseProxy proxy) {

		if (proxy != current) {

			// Pair objects are created only when the buffer grows and are reused across flushes.
			if (pairCount == pairCapacity) {
				ContactPair[] oldBuffer = pairs;

				pairCapacity *= 2;
				pairs = new ContactPair[pairCapacity];
				for (int i = 0; i < oldBuffer.length; ++i) {
					pairs[i] = oldBuffer[i];
				}

				for (int i = oldBuffer.length; i < pairCapacity; ++i) {
					pairs[i] = new ContactPair();
				}
			}

			// Ordering each pair by index makes A-B and B-A identical, so the duplicate skip in
			// flush also catches pairs found from both bodies when both moved.
			BroadphaseProxy orderByIndex = proxy.index < current.index ? proxy : current;
			BroadphaseProxy orderBySecond = proxy.index < current.index ? current : proxy;

			pairs[pairCount].setPair(orderByIndex,orderBySecond);
			++pairCount;
		}

		return true;
	}
}
