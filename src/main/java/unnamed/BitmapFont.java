/*
 * Renders text from one texture, using per-character metric tables indexed directly by the char
 * code. load fills the tables from a packed byte stream. The measure methods add each char's
 * advance plus letterSpacing, and the draw methods move x by the same amount, so measured and
 * drawn widths match. Each glyph is drawn inside a clip at its cell, with the texture shifted by
 * the glyph's stored offsets.
 */
package unnamed;

import midano.system.Graphics;

public final class BitmapFont implements Font {
	private int textureId;
	private byte[] glyphOffsetX;
	private short[] glyphOffsetY;
	private byte[] glyphAdvance;
	private byte[] glyphWidth;
	private byte[] glyphTop;
	private byte letterSpacing;
	private byte baseline;
	private byte lineGap;

	/**
	 * A space draws nothing, but callers still move x by its advance.
	 */
	private void drawGlyph(char c, int x, int y) {
		if (c == ' ') {
			return;
		}

		int advance = this.glyphAdvance[c];
		int width = this.glyphWidth[c];
		int top = this.glyphTop[c];

		int drawY = (this.baseline - top) + y;

		// pushClip is given advance and glyphWidth as the clip size; popClip runs only when
		// pushClip returned true.
		if (ClipStack.pushClip(x, drawY, advance, width)) {
			// The x offset is read unsigned, 0 to 255; the y offset stays a signed short.
			int ox = this.glyphOffsetX[c] & 0xff;
			int oy = this.glyphOffsetY[c];

			Graphics.drawPixel(this.textureId, x - ox, drawY - oy);

			ClipStack.popClip();
		}
	}

	@Override
	public final int measureText(String text) {
		int length = text.length();
		// Example: letterSpacing 1 and "ab" with advances 5 and 6 give 2 + 11 = 13.
		int totalWidth = this.letterSpacing * length;
		for (int i = 0; i < length; i++) {
			char c = text.charAt(i);
			totalWidth += this.glyphAdvance[c];
		}
		return totalWidth;
	}

	@Override
	public final int measureRange(String text, int start, int length) {
		int totalWidth = this.letterSpacing * length;
		for (int i = 0; i < length; i++) {
			char c = text.charAt(start + i);
			totalWidth += this.glyphAdvance[c];
		}
		return totalWidth;
	}

	/** Loads glyph metrics from the given data and sets the texture used for rendering. */
	public final void load(int textureId, byte[] data) {
		this.textureId = textureId;

		DataStream stream = DataStream.wrap(data);
		// Each table has 10000 entries, so only char codes below 10000 can be stored or looked up.
		this.glyphOffsetX = new byte[10000];
		this.glyphOffsetY = new short[10000];
		this.glyphAdvance = new byte[10000];
		this.glyphWidth = new byte[10000];
		this.glyphTop = new byte[10000];

		// The header holds the glyph count as a short, then single bytes for letterSpacing,
		// baseline and lineGap. Runs follow; each run has a count byte and a start char, then that
		// many records for consecutive chars.
		int remainingGlyphs = stream.readShort();
		this.letterSpacing = stream.readByte();
		this.baseline = stream.readByte();
		this.lineGap = stream.readByte();

		// The count drops once per record. A run longer than the remainder finishes anyway and
		// drives the count negative, which ends the loop.
		while (remainingGlyphs > 0) {
			int cellWidth = stream.readByte() & 255;
			char c = (char) stream.readChar();
			int i = 0;
			while (true) {
				if (i >= cellWidth) {
					break;
				}
				this.glyphOffsetX[c] = stream.readByte();
				this.glyphOffsetY[c] = stream.readShort();
				this.glyphAdvance[c] = stream.readByte();
				this.glyphWidth[c] = stream.readByte();
				this.glyphTop[c] = stream.readByte();
				c++;

				i++;
				remainingGlyphs--;
			}
		}
	}

	@Override
	public final void drawRange(String text, int start, int length, int x, int y) {
		for (int i = 0; i < length; i++) {
			char c = text.charAt(start + i);
			drawGlyph(c, x, y);
			x += this.glyphAdvance[c] + this.letterSpacing;
		}
	}

	@Override
	public final int getLineHeight() {
		// Line height is baseline plus lineGap.
		return this.baseline + this.lineGap;
	}

	@Override
	public final void drawLine(String text, int x, int y) {
		int length = text.length();
		for (int i = 0; i < length; i++) {
			char c = text.charAt(i);
			drawGlyph(c, x, y);
			x += this.glyphAdvance[c] + this.letterSpacing;
		}
	}

	@Override
	public final int getAscent() {
		// Ascent is the advance of char code 110 plus letterSpacing.
		return this.glyphAdvance[110] + this.letterSpacing;
	}
}
