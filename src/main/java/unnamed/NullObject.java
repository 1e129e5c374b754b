/*
 * Stands for a null value: equals matches null or this object, clone returns the same object, and
 * toString gives "null".
 */
package unnamed;

final class NullObject {
	@Override
	protected final Object clone() {
		return this;
	}

	@Override
	public final boolean equals(Object obj) {
		return obj == null || obj == this;
	}

	@Override
	public final String toString() {
		return "null";
	}
}
