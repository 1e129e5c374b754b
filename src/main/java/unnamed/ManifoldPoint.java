package unnamed;

/**
 * One contact point of a Manifold. id and state are the same object: Manifold.copyFrom copies id,
 * and Contact.update matches points by state.
 */
public final class ManifoldPoint {
    /** The point in the frame of the shape that does not own the reference face. */
    public final Vec2 localPoint = new Vec2();
    public float normalImpulse;
    public float tangentImpulse;
    public final ScoreState id = new ScoreState();
    public final ScoreState state = id;
}
