package unnamed;

/**
 * A shape as the distance and time of impact queries see it: a convex point set plus a radius.
 * A circle is its centre alone.
 */
public final class Shape {
    public final Vec2[] vertices = new Vec2[8];
    public int count;
    public float radius;

    public Shape() {
        for (int i = 0; i < vertices.length; i++) {
            vertices[i] = new Vec2();
        }
    }

    public final void set(CollisionShape shape) {
        if (shape.type == 0) {
            vertices[0].copyFrom(((CircleShape) shape).center);
            count = 1;
        } else {
            PolygonShape polygon = (PolygonShape) shape;
            for (int i = 0; i < polygon.vertexCount; i++) {
                vertices[i].copyFrom(polygon.vertices[i]);
            }
            count = polygon.vertexCount;
        }
        radius = shape.radius;
    }

    /**
     * Index of the vertex furthest along d.
     */
    public final int getSupport(Vec2 d) {
        int best = 0;
        float bestValue = Vec2.dot(vertices[0], d);
        for (int i = 1; i < count; i++) {
            float value = Vec2.dot(vertices[i], d);
            if (value > bestValue) {
                best = i;
                bestValue = value;
            }
        }
        return best;
    }
}
