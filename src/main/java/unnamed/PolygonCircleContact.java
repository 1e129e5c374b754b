package unnamed;

/**
 * Contact between a polygon fixture (always fixture A) and a circle fixture.
 */
public final class PolygonCircleContact extends Contact {

    @Override
    public final void evaluate(Manifold manifold, Transform xfA, Transform xfB) {
        Collision.instance.collidePolygonAndCircle(manifold, (PolygonShape) fixtureA.shape, xfA, (CircleShape) fixtureB.shape, xfB);
    }
}
