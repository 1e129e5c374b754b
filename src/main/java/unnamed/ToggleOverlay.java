package unnamed;

public final class ToggleOverlay extends PaddedWidget {
    private boolean enabled = true;
    private Renderable target;

    public ToggleOverlay(Renderable target) {
        super();
        this.target = target;
    }

    @Override
    public final void pack() {
        // There is no content, so the size is only the padding.
        this.bounds[2] = this.getHorizontalPadding();
        this.bounds[3] = this.getVerticalPadding();
    }

    @Override
    public final void setSize(int x, int y) {
        super.setSize(x, y);
    }

    @Override
    public final void setVisible(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final void draw(int x, int y) {
        // Hidden overlays draw nothing. The bounds use the shared scratch array, so they are
        // passed on immediately before another widget overwrites them.
        if (enabled) {
            this.getAbsoluteBounds(PaddedWidget.scratch, x, y);
            this.applyPadding(PaddedWidget.scratch);
            applyAlpha();
            target.draw(PaddedWidget.scratch[0], PaddedWidget.scratch[1], PaddedWidget.scratch[2], PaddedWidget.scratch[3]);
        }
    }

    @Override
    public final boolean isPropagating() {
        return enabled;
    }
}
