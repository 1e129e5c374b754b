/*
 * Holds no state; its constructor creates a Vec2 and drops it.
 */
package unnamed;

public final class VectorHolder {
    public VectorHolder() {
        new Vec2();
    }
}
