package unnamed;

public final class ToggleOverlay extends PaddedWidget {
    private boolean enabled = true;
    private Renderable target;

    public ToggleOverlay(Renderable target) {
        super();
        this.target = target;
    }

    @Override
    public final void updateSize() {
        // There is no content, so the size is only the padding.
        this.bounds[2] = this.getHorizontalPadding() + 0;
        this.bounds[3] = this.getVerticalPadding() + 0;
    }

    @Override
    public final void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final void pointerReleased(int x, int y) {
        // Disabled overlays ignore releases. The bounds use the shared scratch array, so they are
        // passed on immediately before another widget overwrites them.
        if (enabled) {
            this.computeBounds(PaddedWidget.scratch, x, y);
            this.clipBounds(PaddedWidget.scratch);
            playSound();
            target.activate(PaddedWidget.scratch[0], PaddedWidget.scratch[1], PaddedWidget.scratch[2], PaddedWidget.scratch[3]);
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }
}
