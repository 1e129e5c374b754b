/*
 * Floating text with a 50-frame lifetime. Each reset call advances a frame counter, ends the item
 * after 50 frames, and moves it up one pixel when fading is on. next draws it with alpha falling
 * over the last 10 frames. fadeStep reads 0 until markDismissed sets it to 1.
 */
package unnamed;

import midano.system.Graphics;

public final class FadingImage extends Tooltip implements StepCursor {
  private int frames;
  private int fadeStep;
  private boolean fading;

  public FadingImage(String text, int x, int y) {
    super(text, x, y);
    frames = 0;
    fadeStep = 0;
    fading = false;
  }

  public FadingImage(String text, int x, int y, int color, boolean fade) {
    super(text, x, y);
    frames = 0;
    fadeStep = 0;
    textColor = color;
    fading = fade;
  }

  @Override
  public final void reset() {
    super.reset();
    frames++;
    if (frames > 50)
      alive = false;

    if (fading)
      currentY--;
  }

  @Override
  public final void next() {
    Graphics.setOpaqueColor(textColor);
    if (fading)
      Graphics.setAlpha(MathUtil.max(MathUtil.min(50 - frames, 10), 0) * 255 / 10);

    Graphics.drawTextLine(2, text, screenX, currentY);
    Graphics.setOpaqueColor(16777215);
  }

  @Override
  public final int size() {
    return fadeStep;
  }

  @Override
  public final void markDismissed() {
    fadeStep = 1;
  }
}
