package unnamed;

/**
 * Cursor over indexed steps that can move both forward and backward.
 */
public interface StepCursor {
    public boolean hasNext();

    public void next();

    public void previous();

    public int index();

    public void reset();
}
