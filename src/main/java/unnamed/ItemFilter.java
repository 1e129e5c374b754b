/*
 * Test that decides whether a given BroadphaseProxy is accepted.
 */
package unnamed;

public interface ItemFilter {
    boolean accepts(BroadphaseProxy body);
}
