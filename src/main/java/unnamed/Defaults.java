/*
 * The package-private constructor creates a VectorHolder and two Vec2 objects and keeps none of
 * them.
 */
package unnamed;

final class Defaults {
   Defaults() {
      super();
      new VectorHolder();
      new Vec2();
      new Vec2();
   }
}
