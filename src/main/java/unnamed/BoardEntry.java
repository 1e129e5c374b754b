/*
 * Pairs a board with a dirty flag and holds no logic.
 */
package unnamed;

public final class BoardEntry {
	public ArrayUtils board;
	public boolean dirty;
}
