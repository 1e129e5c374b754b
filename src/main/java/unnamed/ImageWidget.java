package unnamed;

import midano.system.Graphics;

/**
 * Widget that draws a bitmap at its position and size.
 */
public class ImageWidget extends PaddedWidget {

    private int[] offsets;
    protected int imageId;

    public ImageWidget() {
        // Scratch for the absolute bounds, reused on every draw.
        offsets = new int[4];
    }

    /**
     * Creates an image widget with the given bitmap ID.
     */
    public ImageWidget(int imageId) {
        this.offsets = new int[4];
        this.imageId = imageId;
    }

    /**
     * Recalculates the widget's size from the bitmap's
     * dimensions plus padding.
     */
    @Override
    public final void pack() {
        // Without a bitmap the previous size is kept. Children are not updated, unlike Widget.
        if (this.imageId > 0) {
            this.bounds[2] = getImageSize(0) + getHorizontalPadding();
            this.bounds[3] = getImageSize(1) + getVerticalPadding();
        }
    }

    /**
     * Sets the bitmap ID to render.
     */
    public final void setImageId(int imageId) {
        this.imageId = imageId;
    }

    /**
     * Renders the bitmap at the widget's position.
     */
    @Override
    public void draw(int dx, int dy) {
        // Draws only for a positive id and never forwards to children.
        if (!isPropagating() || this.imageId <= 0) return;

        getAbsoluteBounds(this.offsets, dx, dy);
        applyPadding(this.offsets);
        applyAlpha();
        FriendsPanel.drawImageAt(this.imageId, this.offsets);
    }

    /**
     * Returns the bitmap's width (axis=0) or height (axis=1)
     * in pixels, or 0 if no bitmap is set.
     */
    public final int getImageSize(int axis) {
        if (this.imageId <= 0) return 0;
        // axis * 4 is 0 only for axis 0. Any other axis yields the height.
        return axis * 4 == 0 ? Graphics.getBitmapWidth(this.imageId) : Graphics.getBitmapHeight(this.imageId);
    }
}
