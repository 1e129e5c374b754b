/*
 * Draws one line of label text clipped to its own on-screen bounds and shifted horizontally by the
 * scroll offset. pack sizes the bounds to the measured text width and the font baseline height.
 * draw picks the highlight or normal color by selection state, swaps in a clip around the text,
 * and restores the previous clip and color afterwards.
 */
package unnamed;

import midano.system.Graphics;

public final class Overlay extends ScrollingLabel {
    private int highlightColor;

    public Overlay(int id) {
        super(id);
    }

    @Override
    public final void pack() {
        this.bounds[2] = Graphics.measureText(this.fontSize, this.text);
        this.bounds[3] = Graphics.getFontBaseline(this.fontSize);
    }

    @Override
    public final void draw(int x, int y) {
        if (this.isPropagating()) {
            // blinks while scrolling
            if (!this.scrolling || this.animationTime / 480 % 2 != 1) {
                boolean highlighted = this.selected;
                // Fills the shared PaddedWidget.scratch buffer, which the clip below reads, so
                // nothing may overwrite it in between.
                getAbsoluteBounds(PaddedWidget.scratch, x, y);
                if (this.text != null) {
                    if (highlighted) {
                        // Highlighted text uses highlightColor, which resetHighlightColor sets to -1.
                        Graphics.setArgbColor(this.highlightColor);
                    } else {
                        Graphics.setArgbColor(this.textColor);
                    }

                    // Saves the current clip so it can be restored after drawing; the new clip is
                    // two units taller than the bounds.
                    int[] clip = new int[4];
                    ClipStack.getClipRect(clip);
                    Graphics.setClip(PaddedWidget.scratch[0], PaddedWidget.scratch[1], PaddedWidget.scratch[2], PaddedWidget.scratch[3] + 2);
                    FriendsPanel.drawTextScaled(this.fontSize, this.text, this.bounds, 32768, 32768, x + this.scrollOffset, y);
                    ClipStack.setClip(clip);
                    // Resets the color so later drawing does not inherit the text color.
                    Graphics.setArgbColor(-1);
                }

            }
        }
    }

    public final void resetHighlightColor() {
        this.highlightColor = -1;
    }
}
