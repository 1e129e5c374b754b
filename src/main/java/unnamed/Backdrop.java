package unnamed;

/**
 * A bar filled in opaque black across its bounds, under the sliding header and footer text of a
 * popup. Its size is set by hand and kept when the panel packs.
 */
public final class Backdrop extends PaddedWidget {
    private BlendedDrawer fill = new BlendedDrawer();

    @Override
    public final void draw(int x, int y) {
        if (!isPropagating()) {
            return;
        }
        getAbsoluteBounds(PaddedWidget.scratch, x, y);
        fill.draw(PaddedWidget.scratch[0], PaddedWidget.scratch[1], PaddedWidget.scratch[2], PaddedWidget.scratch[3]);
    }
}
