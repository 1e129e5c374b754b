package unnamed;

public final class ContactState {
	/**
	 * Each instance allocates its own shapes and transforms up front.
	 */
	public Shape firstBody = new Shape();
	public Shape secondBody = new Shape();
	public Transform firstXf = new Transform();
	public Transform secondXf = new Transform();
	public boolean touching; 
}
