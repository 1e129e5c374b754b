package unnamed;

/**
 * The room's speech and hint tooltips, a list linked from head (the newest) through previous.
 * Tooltip.commit() unlinks itself and moves head.
 */
public final class PopupManager {
    public Tooltip head;

    public final void add(Tooltip tooltip) {
        tooltip.previous = this.head;
        tooltip.next = null;
        if (this.head != null) {
            this.head.next = tooltip;
        }
        this.head = tooltip;
    }

    /**
     * The pet says one thing at a time: its tooltip now showing goes before the new one is added.
     */
    public final void show(Tooltip tooltip) {
        for (Tooltip t = this.head; t != null; t = t.previous) {
            if (t.followsCursor) {
                t.alive = false;
            }
        }
        add(tooltip);
    }

    public final void update() {
        Tooltip t = this.head;
        while (t != null) {
            Tooltip older = t.previous;
            if (!t.isDone()) {
                t.commit();
            } else {
                t.reset();
            }
            t = older;
        }
    }

    /**
     * Draws the tooltips of one layer (Tooltip.size(): 0 over the room, 1 over the panels), the
     * oldest first.
     */
    public final void draw(int layer) {
        Tooltip oldest = this.head;
        while (oldest != null && oldest.previous != null) {
            oldest = oldest.previous;
        }
        for (Tooltip t = oldest; t != null; t = t.next) {
            if (t.isDone() && t.size() == layer) {
                t.next();
            }
        }
    }
}
