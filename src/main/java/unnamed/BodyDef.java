package unnamed;

/**
 * A body definition holds all the data needed to construct a rigid body.
 *
 */
public final class BodyDef {

	/**
	 * Public mutable fields; the defaults describe an awake, active body that may sleep.
	 */
	public Vec2 position = new Vec2();
	public Vec2 velocity = new Vec2();

	public boolean awake = true;
	public boolean allowSleep = true;
	public int type = 0;
	public boolean active = true;
}
