package unnamed;

public final class IntTriple {
	public int category;
	public int mask;
	public int third;
	
	/**
	 * Copies values only, so t and this stay independent afterwards.
	 */
	public final void copyFrom(IntTriple t) {
		this.category = t.category;
		this.mask = t.mask;
		this.third = t.third;
	}
}
