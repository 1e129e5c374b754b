/*
 * Each setter that changes the text, font or image calls the parent, then rebuilds the TextLayout
 * from the current fields. setTextColor only passes the new color to the existing layout. draw
 * ignores the parent's blinking, shortening and scrollOffset, and draws the laid-out text inset 5
 * px from the bounds. The scale and offset set in the constructor last only until the first
 * rebuild.
 */
package unnamed;

import midano.system.Graphics;

/**
 * ScrollingLabel that draws its text through a TextLayout, which is rebuilt
 * whenever the text or the sprite's images change.
 */
public final class ScrollingTextPanel extends ScrollingLabel {

    private MarkupParser textStyle = new MarkupParser();
    private TextLayout textPanel = new TextLayout();

    public ScrollingTextPanel(int spriteId) {
        super(spriteId);
        textPanel.setScale(3);
        textPanel.setOffset(-16777216);
    }

    /**
     * A new layout is built on each call: textColor goes to setOffset and fontSize to setScale,
     * the text is parsed in if present, and the result is laid out to the image width minus 10,
     * matching the 5 px inset on each side used by draw.
     */
    private void rebuildPanel() {
        textPanel = new TextLayout();
        textPanel.setOffset(textColor);
        textPanel.setScale(fontSize);
        if (text != null)
            textStyle.parse(textPanel, text);
        textPanel.layout(Graphics.getBitmapWidth(imageId) - 10, false);
    }

    @Override
    public final void setTextColor(int color) {
        super.setTextColor(color);
        // The color reaches the current layout without a rebuild or a new layout pass.
        textPanel.setOffset(color);
    }

    @Override
    public final void setText(int fontIndex, String text) {
        super.setText(fontIndex, text);
        rebuildPanel();
    }

    @Override
    public final void setText(String text) {
        super.setText(text);
        rebuildPanel();
    }

    @Override
    public final void setImages(int imageId, int pressedImageId) {
        super.setImages(imageId, pressedImageId);
        rebuildPanel();
    }

    @Override
    public final void draw(int x, int y) {
        // Unlike the parent, drawing here does not check the scrolling flag, so the label never
        // blinks.
        if (!isPropagating())
            return;

        getAbsoluteBounds(PaddedWidget.scratch, x, y);
        FriendsPanel.drawImageAt(selected ? pressedImageId : imageId, PaddedWidget.scratch);

        if (text != null) {
            Graphics.setOpaqueColor(-16777216);
            textPanel.appendSpan(PaddedWidget.scratch[0] + 5, PaddedWidget.scratch[1] + 5);
            Graphics.setOpaqueColor(-1);
        }

        // The overlay image is drawn over a disabled label only when one is set.
        if (!enabled && getOverlayColor() != 0)
            FriendsPanel.drawImageAt(getOverlayColor(), PaddedWidget.scratch);
    }

    @Override
    public final void setImage(int value) {
        super.setImage(value);
        rebuildPanel();
    }
}
