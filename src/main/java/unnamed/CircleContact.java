/*
 * Builds a circle-against-circle manifold on each evaluation by passing both fixtures' circle
 * shapes and transforms to the shared Collision instance.
 */
package unnamed;

/**
 * Contact between two circle fixtures.
 */
public final class CircleContact extends Contact {

    @Override
    public final void evaluate(Manifold manifold, Transform xfA, Transform xfB) {
        Collision.instance.collideCircles(manifold, (CircleShape) fixtureA.shape, xfA, (CircleShape) fixtureB.shape, xfB);
    }
}
