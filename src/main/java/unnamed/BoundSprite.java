/*
 * Widget that wraps, measures and draws an optional TextLayout; with no layout, pack and draw do
 * nothing and setSize only resizes.
 */
package unnamed;

public class BoundSprite extends PaddedWidget {
    private TextLayout layout;

    public BoundSprite() {

    }

    public BoundSprite(TextLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void pack() {
        if (layout != null) {
            // Width is set before layout() because wrapping at that width decides the height read
            // next; here bounds[2] takes the width and bounds[3] the height.
            bounds[2] = layout.getWidth() + getHorizontalPadding();
            layout.layout(bounds[2], false);
            bounds[3] = layout.getHeight() + getVerticalPadding();
        }
    }

    @Override
    public final void setSize(int width, int height) {
        super.setSize(width, height);
        if (layout != null) {
            layout.layout(width, false);
        }
    }

    @Override
    public void draw(int deltaX, int deltaY) {
        if (isPropagating() && layout != null) {
            int x = bounds[0] + getPadding(0) + deltaX;
            int y = bounds[1] + getPadding(2) + deltaY;
            layout.appendSpanFixed(x, y);
        }
    }
}
