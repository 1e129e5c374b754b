/*
 * Holds no state; its constructor creates two Vec2 values and keeps neither.
 */
package unnamed;

public final class Scratch {

	public Scratch() {
		new Vec2();
		new Vec2();
	}
}
