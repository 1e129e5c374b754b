/*
 * Holds up to two contact points plus a local normal, a local point, a type and a point count. It
 * offers a static pool for reuse and a copy routine.
 */
package unnamed;

public final class Manifold {
  private static final ObjectStack pool = new ObjectStack();
  public final ManifoldPoint[] points;
  public final Vec2 localNormal;
  public final Vec2 localPoint;
  public int type;
  public int pointCount;

  public Manifold() {
    points = new ManifoldPoint[2];

    for (int i = 0; i < 2; i++)
      points[i] = new ManifoldPoint();

    localPoint = new Vec2();
    localNormal = new Vec2();
    pointCount = 0;
  }

  /**
   * Returns the instance popped from the pool when there is one. Otherwise it creates a manifold
   * and pushes it onto the pool before returning it.
   */
  public static Manifold obtain() {
    Manifold m = (Manifold) pool.pop();
    if (m == null) {
      m = new Manifold();
      pool.push(m);
    }
    return m;
  }

  public static void resetPool() {
    pool.discard(1);
  }

  /// Copies the given manifold into this one.
  public final void copyFrom(Manifold other) {
    // Only the first other.pointCount points are copied, so later slots keep their old data.
    for (int i = 0; i < other.pointCount; ++i) {
      ManifoldPoint cp1 = this.points[i];
      ManifoldPoint cp2 = other.points[i];
      cp1.localPoint.assign(cp2.localPoint);
      cp1.normalImpulse = cp2.normalImpulse;
      cp1.tangentImpulse = cp2.tangentImpulse;
      cp1.id.copyFrom(cp2.id);
    }

    this.type = other.type;
    this.localPoint.assign(other.localPoint);
    this.localNormal.assign(other.localNormal);
    this.pointCount = other.pointCount;
  }
}
