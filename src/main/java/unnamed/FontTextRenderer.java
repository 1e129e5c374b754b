/*
 * Bitmap font whose glyphs are cut from one font bitmap. load reads header metrics and a width for
 * each character, then packs the glyphs in rows across the bitmap to find their positions, storing
 * width, x and y in glyphTable under the key character + 1. The measure methods add up widths plus
 * letterSpacing, and drawRange copies visible glyph regions within the current clip. load must run
 * before any other call, and widthBuffer serves as scratch for every put and find.
 */
package unnamed;

import midano.system.Graphics;

public final class FontTextRenderer implements Font {
  private int fontId;
  private int rowHeight;
  private int paddingLeft;
  private int paddingTop;
  private int paddingBottom;
  private int paddingRight;
  private int usableHeight;
  private int letterSpacing;
  private int usableWidth;
  private IntHashTable glyphTable;
  private int[] widthBuffer;

  public FontTextRenderer() {
    widthBuffer = new int[3];
  }

  @Override
  public final int getLineHeight() {
    return usableHeight;
  }

  @Override
  public final void drawLine(String text, int x, int y) {
    drawRange(text, 0, text.length(), x, y);
  }

  @Override
  public final int measureText(String text) {
    int length = text.length();
    if (length == 0) {
      return 0;
    }

    int width = 0;
    int[] previousEnd = widthBuffer;

    for (int i = 0; i < length; i++) {
      int character = text.charAt(i);
      if (character == 173 && i == length - 1) {
        character = 173;
      } else if (character == 160) {
        character = 32;
      }

      // find fills previousEnd[0] with the glyph width. Characters without a glyph add nothing,
      // not even spacing. Character 160 is measured as a space.
      if (glyphTable.find(character + 1, previousEnd)) {
        width += previousEnd[0] + letterSpacing;
      }
    }

    return width;
  }

  @Override
  public final int measureRange(String text, int start, int length) {
    if (length <= 0) {
      return 0;
    }

    int width = 0;
    int[] previousEnd = widthBuffer;

    for (int n = 0; n < length; n++) {
      int character = text.charAt(start + n);
      if (character == 173 && n == length - 1) {
        character = 173;
      } else if (character == 160) {
        character = 32;
      }

      if (glyphTable.find(character + 1, previousEnd)) {
        width += previousEnd[0] + letterSpacing;
      }
    }

    return width;
  }

  public final void load(int fontId, byte[] data) {
    this.fontId = fontId;
    DataStream stream = DataStream.wrap(data);

    // Header layout: a short table size, an unsigned byte row height, one skipped byte, then six
    // signed bytes.
    short mapSize = stream.readShort();
    rowHeight = stream.readByte() & 0xff;

    stream.readByte();

    letterSpacing = stream.readByte();
    paddingLeft = stream.readByte();
    paddingTop = stream.readByte();
    usableWidth = stream.readByte();
    paddingBottom = stream.readByte();
    paddingRight = stream.readByte();

    // For example, rowHeight 20, paddingBottom 2 and paddingRight 3 give usableHeight 15.
    // letterSpacing and usableWidth are reduced by padding pairs in the same way.
    usableHeight = rowHeight - paddingBottom - paddingRight;
    letterSpacing -= paddingLeft + paddingTop;
    usableWidth -= paddingBottom + paddingRight;

    // Two chars are read and discarded, so the glyph entries start right after them.
    stream.readChar();
    stream.readChar();

    glyphTable = new IntHashTable(mapSize);

    // Glyphs are packed left to right in rows across the font bitmap.
    int bitmapWidth = Graphics.getBitmapWidth(fontId);
    int currentX = 0;
    int currentY = 0;

    // Each entry is a char and an unsigned width byte, read until the data runs out.
    while (stream.remaining() > 0) {
      int character = stream.readChar();
      int charWidth = stream.readByte() & 0xff;
      widthBuffer[0] = charWidth;

      // A glyph that would pass the bitmap's right edge starts a new row. For example, with width
      // 128, x 120 and a glyph width of 10, y grows by rowHeight and x returns to 0.
      if (currentX + charWidth > bitmapWidth) {
        currentY += rowHeight;
        currentX = 0;
      }

      widthBuffer[1] = currentX;
      widthBuffer[2] = currentY;
      glyphTable.put(character + 1, widthBuffer);
      currentX += charWidth;
    }
  }

  @Override
  public final void drawRange(String text, int start, int length, int x, int y) {
    int[] glyphBuffer = widthBuffer;
    y -= paddingBottom;
    x -= paddingLeft;
    int clipY = Graphics.getClipY();
    // A line lying wholly above or below the clip is skipped at once.
    if (y >= clipY + Graphics.getClipHeight() || y + rowHeight <= clipY)
      return;
    int end = start + length;
    int clipX = Graphics.getClipX();
    // Skip the glyphs left of the clip; drawing goes on from the first visible one.
    int i = start;
    for (; i < end; ++i) {
      char c = text.charAt(i);
      if (c == 160)
        c = 32;
      if (!glyphTable.find(c + 1, glyphBuffer))
        continue;
      int w = glyphBuffer[0];
      // A glyph that reaches the clip edge even partly ends the skip, so it is drawn.
      if (x + w < clipX)
        x += w + letterSpacing;
      else
        break;
    }
    int clipRight = clipX + Graphics.getClipWidth();
    // Drawing stops once the pen passes the clip's right edge, so off-screen tails cost nothing.
    for (; i < end && x < clipRight; ++i) {
      char c = text.charAt(i);
      if (c == 173 && i == end - 1)
        c = 173;
      else if (c == 160)
        c = 32;
      if (!glyphTable.find(c + 1, glyphBuffer))
        continue;
      int w = glyphBuffer[0];
      int gx = glyphBuffer[1];
      int gy = glyphBuffer[2];
      Graphics.drawImageRegion(fontId, gx, gy, w, rowHeight, 0, x, y);
      x += w + letterSpacing;
    }
  }

  @Override
  public final int getAscent() {
    int[] glyphBuffer = widthBuffer;
    // Keys are character plus one, so 111 is the entry for 'n'. Its width plus spacing is the
    // result, or 0 when the font lacks it.
    if (!glyphTable.find(111, glyphBuffer))
      return 0;
    return glyphBuffer[0] + letterSpacing;
  }
}
