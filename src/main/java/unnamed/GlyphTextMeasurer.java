package unnamed;

import midano.system.Graphics;

/**
 * Text renderer and measurer that maps each character to a glyph bitmap through two
 * lookup tables: {@code glyphChars} holds the characters and {@code glyphBitmaps} the
 * bitmap ids stored at the same slots.
 */
public final class GlyphTextMeasurer implements Font {
  private int rowHeight;
  private int lineHeight;
  private int letterGap;
  private int lineGap;
  private StridedIntArray glyphBitmaps;
  private StridedIntArray glyphChars;

  public GlyphTextMeasurer() {
  }

  @Override
  public final int getLineHeight() {
    // Line height is the rowHeight read by load.
    return lineHeight;
  }

  @Override
  public final void drawLine(String text, int x, int y) {
    drawRange(text, 0, text.length(), x, y);
  }

  @Override
  public final int measureText(String text) {
    int width = 0;
    int length = text.length();
    if (length == 0)
      return 0;

    for (int i = 0; i < length; i++) {
      char character = text.charAt(i);
      if (character == 173 && i == length - 1) {
        character = 173;
      } else if (character == 160) {
        character = 32;
      }

      // A glyph's width is the width of its bitmap, plus letterGap after each glyph, the last
      // included. Code 160 uses the glyph for 32.
      int index = bitmapOfGlyph(character);
      if (index >= 0) {
        width += Graphics.getBitmapWidth(index) + letterGap;
      }
    }

    return width;
  }

  private int bitmapOfGlyph(char character) {
    // Both tables share size and stride, so one slot indexes both. glyphChars confirms the
    // character held there; -1 means the font has no glyph for it.
    int slot = glyphChars.slotFor(character);
    return glyphChars.values[slot] == character ? glyphBitmaps.values[slot] : -1;
  }

  @Override
  public final int measureRange(String text, int start, int range) {
    if (range <= 0)
      return 0;

    int width = 0;
    for (int i = 0; i < range; i++) {
      char character = text.charAt(start + i);
      if (character == 173 && i == range - 1) {
        character = 173;
      } else if (character == 160) {
        character = 32;
      }

      int index = bitmapOfGlyph(character);
      if (index >= 0) {
        width += Graphics.getBitmapWidth(index) + letterGap;
      }
    }

    return width;
  }

  public final void load(int bitmapIndex, byte[] data) {
    DataStream stream = DataStream.wrap(data);
    // The first header short is skipped. The second is the line height.
    stream.readShort();
    rowHeight = stream.readShort();
    lineHeight = rowHeight;

    short width = stream.readShort();
    short advanceStep = stream.readShort();
    // Both tables are built with the same size and stride so their slots stay aligned.
    glyphBitmaps = new StridedIntArray(width, advanceStep);
    glyphChars = new StridedIntArray(width, advanceStep);

    int index = 0;
    while (stream.remaining() > 0) {
      char character = stream.readChar();
      // Bitmap ids are consecutive in record order: the third record gets bitmapIndex + 2.
      glyphBitmaps.set(character, index + bitmapIndex);
      glyphChars.set(character, character);
      index++;
    }
  }

  @Override
  public final void drawRange(String text, int start, int range, int x, int y) {
    int lineY = y;
    int penX = x;
    int clipY = Graphics.getClipY();
    // Nothing is drawn when the line lies wholly outside the vertical clip.
    if (lineY >= clipY + Graphics.getClipHeight() || lineY + rowHeight <= clipY)
      return;

    int end = start + range;
    int clipX = Graphics.getClipX();
    // Skip the glyphs left of the clip; drawing goes on from the first visible one.
    int i = start;
    for (; i < end; ++i) {
      char c = text.charAt(i);
      if (c == 160)
        c = 32;
      int glyph = bitmapOfGlyph(c);
      if (glyph >= 0) {
        int width = Graphics.getBitmapWidth(glyph);
        if (penX + width < clipX)
          penX += width + letterGap;
        else
          break;
      }
    }
    int clipRight = clipX + Graphics.getClipWidth();
    // Drawing stops once the pen passes the clip's right edge.
    for (; i < end && penX < clipRight; ++i) {
      char c = text.charAt(i);
      if (c == 173 && i == end - 1)
        c = 173;
      else if (c == 160)
        c = 32;
      int glyph = bitmapOfGlyph(c);
      if (glyph >= 0) {
        int width = Graphics.getBitmapWidth(glyph);
        Graphics.drawPixel(glyph, penX, lineY);
        penX += width + letterGap;
      }
    }
  }

  @Override
  public final int getAscent() {
    // The bitmap width of 'n' serves as the ascent.
    int slot = bitmapOfGlyph('n');
    if (slot < 0)
      return 0;
    return Graphics.getBitmapWidth(slot);
  }
}
