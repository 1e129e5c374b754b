package unnamed;

public final class BodyState2 {
   public final Vec2 position = new Vec2();
   public final Vec2 velocity = new Vec2();
   public final Vec2 acceleration = new Vec2();
   public float mass;
   public int width;
   public int height;

   /**
    * Assigns into the final Vec2 fields rather than replacing them.
    */
   public final void copyFrom(BodyState2 other) {
      this.position.assign(other.position);
      this.velocity.assign(other.velocity);
      this.acceleration.assign(other.acceleration);
      this.mass = other.mass;
      this.width = other.width;
      this.height = other.height;
   }
}
