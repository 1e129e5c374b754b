package unnamed;

public final class BodyState {
	/**
	 * Two shapes and two hitboxes with one rotation value; none is ever null.
	 */
	public final Shape position = new Shape();
	public final Shape velocity = new Shape();
	public final Sweep hitboxA = new Sweep();
	public final Sweep hitboxB = new Sweep();
	public float rotation;
}
