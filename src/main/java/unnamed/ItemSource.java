/*
 * Indexed read-only access to a sequence of objects by position.
 */
package unnamed;

public interface ItemSource {
    int size();

    Object get(int index);
}
