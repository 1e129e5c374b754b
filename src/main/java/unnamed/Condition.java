/*
 * Declares a single no-argument boolean check for implementations to supply.
 */
package unnamed;

public interface Condition {
    boolean test();
}
