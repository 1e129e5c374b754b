package unnamed;

/**
 * The invisible touch area of one Collect cell: a tap inside returns its id.
 */
public final class CellButton extends Sprite {
    public CellButton() {
        super(0);
    }

    public final void setId(int id) {
        setIndex(id);
    }
}
