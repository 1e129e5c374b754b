/*
 * Holds one public static IntMap reference, which stays null until some code assigns it.
 */
package unnamed;

public final class StateHolder {
   public static IntMap instance;
}
