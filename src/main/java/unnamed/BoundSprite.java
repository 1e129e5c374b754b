package unnamed;

public class BoundSprite extends PaddedWidget {
    private TextLayout anchor;

    public BoundSprite() {

    }

    public BoundSprite(TextLayout layout) {
        anchor = layout;
    }

    /**
     * Width is the text width plus horizontal padding. The text is laid out at that width before
     * height is read, since its height depends on the layout.
     */
    @Override
    public final void pack() {
        if (anchor != null) {
            bounds[2] = anchor.getWidth() + getHorizontalPadding();
            anchor.layout(bounds[2], false);
            bounds[3] = anchor.getHeight() + getVerticalPadding();
        }
    }

    @Override
    public final void setSize(int width, int height) {
        super.setSize(width, height);
        if (anchor != null) {
            anchor.layout(width, false);
        }
    }

    @Override
    public void draw(int deltaX, int deltaY) {
        // x is offset by padding 0 and y by padding 2.
        if (isPropagating() && anchor != null) {
            int x = bounds[0] + getPadding(0) + deltaX;
            int y = bounds[1] + getPadding(2) + deltaY;
            anchor.appendSpanFixed(x, y);
        }
    }
}
