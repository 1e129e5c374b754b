/*
 * update drives a small state machine. State 0 rests for 1000 ms with no offset, state 1 scrolls
 * for 100 ms per character while computing scrollOffset, and setText returns the label to state 0.
 * draw uses that state and offset: in state 0 it shows overflowing text cut short, and otherwise
 * the full text shifted by the offset. startScroll makes the whole label blink, and stopScroll
 * parks the machine in state 2, which update leaves alone.
 */
package unnamed;

import midano.system.Graphics;

/**
 * A single-line text label. Text too wide for the label is shown shortened and is
 * scrolled on a timed cycle.
 */
public class ScrollingLabel extends Sprite {

  /**
   * fontSize is the font index passed to Graphics.measureText and the text drawing calls.
   */
  protected int fontSize;
  protected String text;
  protected boolean scrolling;
  private int overlayColor;
  protected boolean enabled;
  protected int textColor;
  /**
   * Milliseconds left in the current scroll state.
   */
  private int scrollTimer;
  /**
   * 0 rests, 1 scrolls, and 2 is set by stopScroll and left as it is by update until setText
   * resets it.
   */
  protected int scrollState;
  protected int scrollOffset;

  public ScrollingLabel(int spriteId) {
    super(spriteId);
    enabled = true;
    textColor = -1;
    scrollTimer = 1000;
    scrollState = 0;
    scrollOffset = 0;
  }

  @Override
  public final int hitTest(int action, int x, int y) {
    // A disabled label never takes hits.
    return !enabled ? 0 : super.hitTest(action, x, y);
  }

  public void setTextColor(int color) {
    textColor = color;
  }

  /**
   * Both setText forms restart the rest period, so new text always begins unscrolled.
   */
  public void setText(int fontIndex, String newText) {
    scrollState = 0;
    scrollTimer = 1000;
    fontSize = fontIndex;
    text = newText;
  }

  public void setText(String newText) {
    scrollState = 0;
    scrollTimer = 1000;
    text = newText;
  }

  @Override
  public void draw(int x, int y) {
    // With scrolling on, the label blinks in 480 ms halves. For example, animationTime 500 gives
    // 500 / 480 = 1, which is odd, so nothing is drawn.
    if (!isPropagating() || scrolling && animationTime / 480 % 2 == 1) {
      return;
    }

    getAbsoluteBounds(PaddedWidget.scratch, x, y);
    FriendsPanel.drawImageAt(selected ? pressedImageId : imageId, PaddedWidget.scratch);
    if (text != null) {
      Graphics.setArgbColor(textColor);

      String displayText = text;
      // The current clip is saved here and restored after the text, while the text is clipped to
      // the bounds inset by 2 px on each side.
      int[] clip = new int[4];
      ClipStack.getClipRect(clip);
      Graphics.setClip(PaddedWidget.scratch[0] + 2, PaddedWidget.scratch[1] + 2, PaddedWidget.scratch[2] - 4, PaddedWidget.scratch[3] - 4);
      // Text wider than the image width minus 20 counts as overflowing. In state 0 it is cut to 17
      // characters plus "...".
      if (Graphics.measureText(fontSize, displayText) > Graphics.getBitmapWidth(imageId) - 20) {
        if (scrollState == 0) {

          if (text.length() > 17) {
            displayText = text.substring(0, 17) + "...";
          } else {
            displayText = text;
          }
        }

        FriendsPanel.drawTextScaled(fontSize,
                displayText,
                bounds,
                32768,
                32768, x + scrollOffset, y);
      } else {
        FriendsPanel.drawTextScaled(fontSize,
                text,
                bounds,
                32768,
                32768, x + scrollOffset, y);
      }

      ClipStack.setClip(clip);

      Graphics.setArgbColor(-1);
    }

    // The overlay image covers a disabled label only when one has been set.
    if (!enabled && getOverlayColor() != 0) {
      FriendsPanel.drawImageAt(getOverlayColor(), PaddedWidget.scratch);
    }
  }

  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public final void update() {
    // Each call advances 20 ms. State 0 rests until its timer runs out (and while there is no
    // text), then state 1 lasts 100 ms per character: 3000 ms for 30 characters.
    animationTime += 20;
    scrollTimer -= 20;
    if (scrollState == 0) {
      if (scrollTimer <= 0 && text != null) {
        scrollState = 1;
        scrollTimer = text.length() * 100;
      }
      scrollOffset = 0;
    }
    if (scrollState == 1) {
      if (scrollTimer <= 0) {
        scrollState = 0;
        scrollTimer = 1000;
        scrollOffset = 0;
      } else {

        // Only text longer than 17 characters that also overflows gets an offset; other text stays
        // at 0.
        if (text.length() > 17) {
          int totalTime = text.length() * 100;
          int textWidth = Graphics.measureText(fontSize, text);
          int maxWidth = Graphics.getBitmapWidth(imageId) - 20;
          if (textWidth > maxWidth) {
            // The offset moves linearly toward -(textWidth - maxWidth/2), then is shifted by half
            // the width saved by shortening. For example, textWidth 300, maxWidth 180 and half of
            // 3000 ms elapsed give -210 * 1500 / 3000 = -105. A shortened width of 200 then adds
            // 50, giving -55.
            scrollOffset = -(textWidth - maxWidth / 2) * (totalTime - scrollTimer) / totalTime;
            String shortened = text.substring(0, 17) + "...";
            scrollOffset +=
                    (textWidth - Graphics.measureText(fontSize, shortened)) / 2;
          }
        }
      }
    }
  }

  public final void setOverlayColor(int color) {
    overlayColor = color;
  }

  public final void startScroll() {
    scrolling = true;
    // animationTime restarts at 0, so blinking begins in the visible half.
    animationTime = 0;
  }

  public final void stopScroll() {
    // In state 2 neither branch of update runs, so scrollOffset keeps its last value while the
    // timer keeps falling.
    scrollState = 2;
  }

  public final int getOverlayColor() {
    return overlayColor;
  }
}
