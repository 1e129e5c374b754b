package unnamed;

public final class BoardEntry {
	/**
	 * Starts null with dirty false until assigned.
	 */
	public KeyIndex board;
	public boolean dirty;
}
