package unnamed;

/**
 * Marks the classes that are stepped once a frame by their owner; they share no method.
 */
public interface Updatable {
}
