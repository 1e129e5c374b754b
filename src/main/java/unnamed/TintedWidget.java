/*
 * Draws the BoundSprite after setting the ARGB color to tintColor, which stays at -16777216, then
 * resets the color to -1.
 */
package unnamed;

import midano.system.Graphics;

public final class TintedWidget extends BoundSprite {
    private int tintColor;

    public TintedWidget(TextLayout layout) {
        super(layout);
        this.tintColor = -16777216;
    }

    @Override
    public final void draw(int x, int y) {
        Graphics.setArgbColor(this.tintColor);
        super.draw(x, y);
        Graphics.setArgbColor(-1);
    }
}
