package unnamed;

/**
 * Base of the collision shapes. type is 0 for CircleShape and 1 for PolygonShape; radius is the
 * circle's radius or the polygon's skin.
 */
public abstract class CollisionShape {
    public int type;
    public float radius;

    @Override
    public abstract CollisionShape clone();

    public abstract void computeMass(MassData massData, float density);

    public abstract void computeAABB(AABB aabb, Transform xf);
}
