/*
 * Holder for a collision between two bodies; the constructor fills both point slots and the two
 * final vectors with new Vec2 objects, so callers write into them in place.
 */
package unnamed;

public final class CollisionData {
  public int type;
  public float radius;
  public int pointCount;
  public RigidBody bodyA;
  public RigidBody bodyB;
  public final Vec2[] points = new Vec2[2];
  public final Vec2 localNormal;
  public final Vec2 localPoint;

  public CollisionData() {
    localNormal = new Vec2();
    localPoint = new Vec2();

    for (int i = 0; i < points.length; i++)
      points[i] = new Vec2();
  }
}
