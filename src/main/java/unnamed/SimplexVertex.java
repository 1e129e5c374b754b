/*
 * Holds one vertex of a simplex: a point from each of two shapes with their indices, a combined
 * point and a weight. copyFrom copies every value into this vertex's own vectors.
 */
package unnamed;

public final class SimplexVertex {
   public final Vec2 pointA = new Vec2();
   public final Vec2 pointB = new Vec2();
   public final Vec2 point = new Vec2();
   public float weight;
   public int indexA;
   public int indexB;

   /**
    * Assigns into the final Vec2 fields rather than replacing them.
    */
   public final void copyFrom(SimplexVertex other) {
      this.pointA.assign(other.pointA);
      this.pointB.assign(other.pointB);
      this.point.assign(other.point);
      this.weight = other.weight;
      this.indexA = other.indexA;
      this.indexB = other.indexB;
   }
}
