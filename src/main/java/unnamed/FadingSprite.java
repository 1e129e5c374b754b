/*
 * Fades a bitmap in at the screen center. Each reset() raises alpha by 10 and caps it at 255, and
 * next() draws the bitmap at the current alpha. The first reset() that reaches the cap records the
 * tick count. From then on, isDone() stays true only until 500 ticks have passed; before the cap
 * it is always true.
 */
package unnamed;

import midano.system.Graphics;
import midano.system.SystemUtils;

public final class FadingSprite implements StepCursor {
    private int spriteId;
    private int posX;
    private int posY;
    private int alpha;
    private int state;
    private long startTime;

    public FadingSprite() {
    }

    public FadingSprite(int spriteId) {
        this.startTime = -1;
        this.state = 1;
        this.spriteId = spriteId;
        // The bitmap is centered by integer halves: a 480-wide screen and a 100-wide bitmap give
        // posX 240 - 50 = 190.
        this.posX = (Graphics.getScreenWidth() / 2) - (Graphics.getBitmapWidth(spriteId) / 2);
        this.posY = (Graphics.getScreenHeight() / 2) - (Graphics.getBitmapHeight(spriteId) / 2);
        this.alpha = 0;
    }

    @Override
    public final boolean isDone() {
        return this.alpha != 255 || this.startTime + 500 >= SystemUtils.getTicks();
    }

    @Override
    public final void reset() {
        this.alpha += 10;
        // Alpha runs 0, 10 … 250, then 260 is clamped to 255. Later calls clamp again but keep the
        // first startTime.
        if (this.alpha > 255) {
            this.alpha = 255;
            if (this.startTime == -1) {
                this.startTime = SystemUtils.getTicks();
            }
        }
    }

    @Override
    public final void next() {
        Graphics.setAlpha(this.alpha);
        Graphics.drawPixel(this.spriteId, this.posX, this.posY);
        Graphics.setOpaqueColor(-1);
    }

    @Override
    public final void commit() {
    }

    @Override
    public final int size() {
        return this.state;
    }

    /**
     * Divides by 65536 and rounds to the nearest integer, with halves rounded away from zero.
     * 0x18000 gives (98304 + 32768) >> 16 = 2, and -0x18000 gives -65537 >> 16 = -2 because >>
     * rounds toward negative infinity.
     */
    public static int roundFixed(int a) {
        return (((a + 32768) - (a < 0 ? 1 : 0)) >> 16);
    }
}
