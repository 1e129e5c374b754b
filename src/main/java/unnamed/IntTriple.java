/*
 * Holds three public ints; copyFrom overwrites all three from another instance.
 */
package unnamed;

public final class IntTriple {
	public int category;
	public int mask;
	public int group;
	
	public final void copyFrom(IntTriple t) {
		this.category = t.category;
		this.mask = t.mask;
		this.group = t.group;
	}
}
