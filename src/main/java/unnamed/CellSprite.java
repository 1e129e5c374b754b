package unnamed;

import midano.system.Graphics;
import midano.system.MatrixStack;

/**
 * The image of one Collect cell, drawn centred in its cell. It takes no touches: the CellButton
 * under it carries the cell's id. A cell fades in while its timer is still negative, blinks
 * faster as the round's time runs low, and the lock cell pulses once the five slots are full.
 */
public final class CellSprite extends Sprite {
    private int blinkMode;
    private int fadeDelay;

    public CellSprite() {
        super(0);
    }

    /** 0 steady, 1 slow and 3 fast blinking. */
    public final void setBlinkMode(int mode) {
        this.blinkMode = mode;
    }

    public final void setHighlighted(boolean highlighted) {
        setSelected(highlighted);
    }

    /** ms left of the 1000 ms fade-in; 1000 or more is invisible, 0 fully shown. */
    public final void setFadeDelay(int ms) {
        this.fadeDelay = ms;
    }

    @Override
    public final int hitTest(int action, int x, int y) {
        return 0;
    }

    @Override
    public final void draw(int x, int y) {
        if (!isPropagating() || imageId <= 0) {
            return;
        }
        int alpha = 255 - MathUtil.min(fadeDelay, 1000) * 255 / 1000;
        // Mode 1 dims the cell for 240 of every 480 ms, mode 3 for 80 of every 160 ms.
        if (blinkMode > 0 && animationTime / (240 / blinkMode) % 2 == 1) {
            alpha /= 2;
        }
        getAbsoluteBounds(PaddedWidget.scratch, x, y);
        int cx = PaddedWidget.scratch[0] + PaddedWidget.scratch[2] / 2;
        int cy = PaddedWidget.scratch[1] + PaddedWidget.scratch[3] / 2;
        Graphics.setMode(2);
        MatrixStack.pushMatrix();
        MatrixStack.setColor(-1);
        MatrixStack.setAlpha(alpha);
        MatrixStack.translate(cx, cy);
        if (selected) {
            // The lock cell grows to 1.2 and back twice a second.
            MatrixStack.scale(1.0F + Math.abs(animationTime % 500 - 250) * 0.2F / 250);
        }
        MatrixStack.draw(imageId, -Graphics.getBitmapWidth(imageId) / 2, -Graphics.getBitmapHeight(imageId) / 2);
        MatrixStack.popMatrix();
        Graphics.setMode(1);
    }
}
