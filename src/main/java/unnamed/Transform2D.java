/*
 * Mutable holder for four edge floats, a scale and three Vec2 objects that are created once and
 * kept for the object's lifetime.
 */
package unnamed;

public final class Transform2D {
    public float left;
    public float top;
    public float right;
    public float bottom;
    public float scale;
    public final Vec2 vertices;
    public final Vec2 normals;
    public final Vec2 indices;

    public Transform2D() {
        super();
        this.vertices = new Vec2();
        this.normals = new Vec2();
        this.indices = new Vec2();
    }
}
