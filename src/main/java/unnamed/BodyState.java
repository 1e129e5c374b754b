package unnamed;

public final class BodyState {
	/**
	 * Two shapes and two hitboxes with one rotation value; none is ever null.
	 */
	public final Shape position = new Shape();
	public final Shape velocity = new Shape();
	public final Hitbox hitboxA = new Hitbox();
	public final Hitbox hitboxB = new Hitbox();
	public float rotation;
}
