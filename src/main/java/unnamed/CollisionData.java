package unnamed;

public final class CollisionData {
  public int speed;
  public float friction;
  public int flags;
  public Body2 upperBody;
  public Body2 lowerBody;
  /**
   * Both contact slots are filled in the constructor, so entries are never null.
   */
  public final Vec2[] contacts = new Vec2[2];
  public final Vec2 leftPoint;
  public final Vec2 rightPoint;

  public CollisionData() {
    leftPoint = new Vec2();
    rightPoint = new Vec2();

    for (int i = 0; i < contacts.length; i++)
      contacts[i] = new Vec2();
  }
}
