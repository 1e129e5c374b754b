package unnamed;

/**
 * An overlay item run by EventQueue: reset() advances it one tick, next() draws it, isDone() is
 * false once it should be removed, commit() is called on removal and size() is its draw layer.
 */
public interface StepCursor {
    public boolean isDone();

    public void next();

    public void commit();

    public int size();

    public void reset();
}
