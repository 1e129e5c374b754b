package unnamed;

/**
 * A decorated frame from FRAME_TABLE (632, 942, 1024, 755, ...) drawn by
 * ScreenLayout.drawDecorated; its size is the table's plus the padding.
 */
public final class FrameImage extends PaddedWidget {
    private int frameId;

    public FrameImage(int frameId) {
        this.frameId = frameId;
    }

    @Override
    public final void pack() {
        bounds[2] = ScreenLayout.widthOf(frameId) + getHorizontalPadding();
        bounds[3] = ScreenLayout.heightOf(frameId) + getVerticalPadding();
    }

    @Override
    public final void draw(int x, int y) {
        if (!isPropagating()) {
            return;
        }
        getAbsoluteBounds(PaddedWidget.scratch, x, y);
        applyPadding(PaddedWidget.scratch);
        ScreenLayout.drawDecorated(frameId, PaddedWidget.scratch[0], PaddedWidget.scratch[1]);
    }
}
