/*
 * Rigid 2D transform made of a position and a 2x2 matrix whose columns are col1 and col2.
 * transformPoint maps a local point to world space as position + R·p. inverseTransformPoint
 * subtracts the position and multiplies by the transpose, which inverts the mapping when R is a
 * pure rotation.
 */
package unnamed;

public final class Transform {
   public final Vec2 position = new Vec2();
   public final Mat2 orientation = new Mat2();

   public static final void transformPoint(Transform xf, Vec2 point, Vec2 out) {
      // y goes into a local before out is written, so out may be the same object as point.
      // Example: position (1, 2), col1 = (0, 1), col2 = (-1, 0) and point (1, 0) give (1, 3).
      float y = xf.position.yComponent + xf.orientation.col1.yComponent * point.xComponent + xf.orientation.col2.yComponent * point.yComponent;
      out.xComponent = xf.position.xComponent + xf.orientation.col1.xComponent * point.xComponent + xf.orientation.col2.xComponent * point.yComponent;
      out.yComponent = y;
   }

   public static final void inverseTransformPoint(Transform xf, Vec2 point, Vec2 out) {
      float dx = point.xComponent - xf.position.xComponent;
      float dy = point.yComponent - xf.position.yComponent;
      Vec2 col1 = xf.orientation.col1;
      Vec2 col2 = xf.orientation.col2;
      // With the example above, (1, 3) gives d = (0, 1); x = 0·0 + 1·1 = 1 and y = -1·0 + 0·1 = 0,
      // which returns (1, 0).
      float y = col2.xComponent * dx + col2.yComponent * dy;
      out.xComponent = dx * col1.xComponent + dy * col1.yComponent;
      out.yComponent = y;
   }

   public final Transform copyFrom(Transform other) {
      this.position.copyFrom(other.position);
      this.orientation.copyFrom(other.orientation);
      // Returns this, so calls can be chained.
      return this;
   }

   @Override
   public final String toString() {
      String text = "XForm:\nPosition: " + this.position + "\n";
      text = text + "R: \n" + this.orientation + "\n";
      return text;
   }
}
