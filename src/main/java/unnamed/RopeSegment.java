package unnamed;

public final class RopeSegment {
    /**
     * Both points start as fresh vectors, and distance starts at zero.
     */
    public final Vec2 pointA = new Vec2();
    public final Vec2 pointB = new Vec2();
    public float distance;
}
