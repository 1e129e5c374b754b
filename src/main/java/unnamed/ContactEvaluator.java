/*
 * Computes the contact manifold for two polygon fixtures, casting both shapes to PolygonShape and
 * passing them with their transforms to the shared Collision instance.
 */
package unnamed;

public final class ContactEvaluator extends Contact {

    @Override
    public final void setFixtures(ContactNode nodeA, ContactNode nodeB) {
        super.setFixtures(nodeA, nodeB);
    }

    @Override
    public final void evaluate(Manifold newManifold, Transform xfA, Transform xfB) {
        PolygonShape polyA = (PolygonShape) fixtureA.shape;
        PolygonShape polyB = (PolygonShape) fixtureB.shape;

        Collision.instance.evaluate(newManifold, polyA, xfA, polyB, xfB);
    }

}
