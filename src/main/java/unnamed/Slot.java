/*
 * A holder for a single mutable int, created through a no-argument constructor.
 */
package unnamed;

final class Slot {
  int value;

    Slot() {
        this((byte) 0);
    }

    private Slot(byte ignored) {}

}
