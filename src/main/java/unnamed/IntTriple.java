package unnamed;

public final class IntTriple {
	public int first;
	public int second;
	public int third;
	
	/**
	 * Copies values only, so t and this stay independent afterwards.
	 */
	public final void copyFrom(IntTriple t) {
		this.first = t.first;
		this.second = t.second;
		this.third = t.third;
	}
}
