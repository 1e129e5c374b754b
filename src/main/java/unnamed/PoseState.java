/*
 * Pairs a position with a ScoreState; copyFrom copies another instance's values into this
 * instance's own final objects.
 */
package unnamed;

public final class PoseState {
   public final Vec2 position = new Vec2();
   public final ScoreState bounds = new ScoreState();

   public final void copyFrom(PoseState other) {
      this.position.assign(other.position);
      this.bounds.copyFrom(other.bounds);
   }
}
