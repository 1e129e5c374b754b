package unnamed;

import midano.system.Graphics;
import midano.system.ResourceManager;
import midano.system.SystemUtils;

/**
 * Represents a collection of formatted text segments that can be measured and drawn.
 */
public final class TextLayout {
	// iteration state shared by advance(), render() and addSegment()
	private int[] state;
	private final IndexedObjectList commands;
	private final IndexedObjectList runs;
	private final IndexedObjectList strings;
	private final IntList lineBreaks;
	private int startIndex;
	private int width;
	private int height;
	// cached measurement width (0 = needs layout) and the justify flag it was laid out with
	private int cachedWidth;
	private boolean cachedJustify;
	// number of characters and images in the laid out runs, used as the draw limit
	private int textLength;
	private int defaultFont;
	private int defaultVerticalAlign;

	public TextLayout() {
		// Slots 0-3 hold the entry's position and size, 4 the command type, 5 the row index
		// (starting at -1), 6 the font, 7 the vertical factor, 8-11 the current and end command
		// and character, 12-14 the row height and pen position, 15-16 the emitted command and
		// start character.
		state = new int[17];
		commands = new IndexedObjectList();
		runs = new IndexedObjectList();
		strings = new IndexedObjectList();
		lineBreaks = new IntList();
		reset();
	}

	/**
	 * Clears accumulated text commands/layouts and resets the style.
	 */
	public final void reset() {
		commands.clear();
		runs.clear();
		lineBreaks.clear();
		startIndex = 0;
		textLength = 0;
		defaultFont = 1;
		// 1.0 in 16.16 fixed point, so by default entries sit at the bottom of their row.
		defaultVerticalAlign = 65536;
		cachedWidth = 0;
	}

	/**
	 * Sets the start offset stored in the layout state.
	 */
	public final void setOffset(int offset) {
		startIndex = offset;
	}

	/**
	 * Changes the horizontal alignment factors (fixed-point) used by the following lines.
	 */
	public final void setPosition(int x, int y) {
		int[] c = {5, x, y};
		commands.add((Object)c);
		cachedWidth = 0;
	}

	/**
	 * Produces line segments that fit within maximumWidth. When justify is true, alignment offsets may be applied.
	 */
	public final void layout(int maximumWidth, boolean justifyLines) {
		// Every command-adding method sets cachedWidth to 0, so a repeated call with the same
		// width, justify flag and no new commands keeps the existing runs.
		if (cachedWidth == maximumWidth && cachedJustify == justifyLines) return;
		cachedWidth = maximumWidth;
		cachedJustify = justifyLines;

		int count = commands.count();
		runs.clear();
		width = 0;
		height = 0;
		int linePos = 0;
		int lineH = 0;
		int i = 0;
		boolean forced = false;
		int flags = 0;
		// work buffer: 0 type, 1 resume index, 2 width, 3 height, 4 font,
		// 5 start offset, 6/7 alignment factors, 8 vertical alignment, 9 flags
		int[] work = new int[10];
		work[6] = 0;
		work[7] = 0;
		work[8] = defaultVerticalAlign;
		work[4] = defaultFont;
		work[5]=startIndex;
		int t;
		while (i < count) {
			// Read before this command is handled, so a line closed by an alignment change (result
			// 2) keeps the old factors.
			int ctr = work[6];
			int ccr = work[7];
			// Non-zero only when the previous pass stopped inside this same text command; it is
			// the character to resume from.
			int index = work[1];
			int maxW = maximumWidth-linePos;
			boolean start = linePos == 0;
			SystemUtils.clearInts(work,4,0);
			// Fetch the command; the resume index and flags start at zero.
			int[] command = getCommand(i);
			t = command[0];
			int value = command[1];
			work[0] = t;
			work[1] = 0;
			work[9] = 0;
			String textValue = null;
			// Result of handling one command:
			// 0 = keep filling the current line
			// 1 = the current line ends after this entry
			// 2 = alignment changes; the current line ends before this entry
			// 3 = the entry does not fit; end the line and retry the entry on the next one
			int result;
			stage:
			do {
				if (t == 0) textValue = ResourceManager.getText(value);
				else if (t == 9) textValue = (String) strings.get(value);
				else if (t == 1) {
					if (value > 0) {
						work[2] = Graphics.getBitmapWidth(value);
						work[3] = Graphics.getBitmapHeight(value);
					}
				} else if (t == 4) {
					work[4] = value;
				} else if (t == 2) {
					// image with a fixed size
					work[2] = command[2];
					work[3] = command[3];
				} else if (t == 8) {
					work[2]=value;
				} else if (t == 7) {
					// entry with this exact height
					work[3] = value;
					result = 1;
					break;
				} else if (t == 10) {
					// mark end of text block
					work[9] |= 1;
					result = 1;
					break;
				} else if (t == 5) {
					// new alignment for the following lines
					work[6] = value;
					work[7] = command[2];
					result = 2;
					break;
				} else if (t==6) {
					work[8]=value;
				}
				if (textValue != null) {
					// text takes the font's height and the width of the remaining characters
					work[3] = Graphics.getFontBaseline(work[4]);
					int len = textValue.length();
					work[2] = Graphics.measureTextWrapped(work[4], textValue, index, len - index);
					// Only text wider than the space left on the line is split; other entries end
					// the line through the check below.
					if (work[2] > maxW) {
						// let wrapText find the part of the text that fits on this line
						TextLayout.scratch[0] = index;
						TextLayout.scratch[1] = len;

						boolean fits = ClipStack.wrapText(scratch, work[4], textValue, maxW, start);

						// At the start of a line the text is placed even if nothing moved, so an
						// over-long word cannot loop forever between lines.
						if (!start && !fits) {
							// nothing fits; retry this command on a fresh line
							work[2] = 0;
							result = 3;
							break;
						}
						index = TextLayout.scratch[0];
						int endOfText = TextLayout.scratch[1];
						// If wrapText reports an end past the string, the full width measured
						// above is kept.
						if (endOfText <= len) {
							work[2] = Graphics.measureTextWrapped(work[4], textValue, index, endOfText - index);

							// skip break characters so the next line starts at the next word
							while (endOfText < len && ClipStack.isBreakChar(textValue.charAt(endOfText))) {
								endOfText++;
							}
							work[1] = endOfText;
							result = 1;
							break stage;
						}
					}
				}
				// the line ends when this entry does not fit
				result = work[2] > maxW ? 1 : 0;
			} while (false);
			// An entry retried on the next line must not add to this line's width or height.
			if (result != 3) {
				linePos += work[2];
				lineH=MathUtil.max(lineH,work[3]);
			}
			flags|=work[9];
			// create a line segment spanning the matched range; an entry that ends the line whole
			// (no resume character) is the segment's last.
			if (result == 1 || result == 3 || (result == 2 && linePos > 0)) {
				addSegment(maximumWidth, ctr, ccr, linePos, lineH, result == 1 && work[1] == 0 ? i + 1 : i, work[1], forced, flags);
				linePos = 0;
				lineH = 0;
				flags = 0;
				// The next segment may share the previous row if their horizontal spans do not
				// overlap.
				forced = result == 2;
			}
			// if we stopped in the middle of a command, retry the same command on the next line.
			if (result!=3&&work[1] == 0) i++;
		}
		if (linePos > 0) {
			// The last open line runs to the end of the commands with the alignment now in effect.
			addSegment(maximumWidth, work[6], work[7], linePos, lineH, count, 0, forced, flags);
		}
		if (runs.count() > 0) {
			// With justifyLines, rows are shifted left by the smallest left margin
			// and the width shrinks to the area actually used.
			int rOff = 0;
			int lOff = 0;
			width = maximumWidth;
			if (justifyLines) {
				for (int cc = 0; cc < 2; cc++) {
					int ind = 0;
					while (ind < runs.count()) {
						int[] elem = (int[]) runs.get(ind);
						if (cc == 0) { // Phase 1: find the smallest margins
							// Rows of zero width count as centred, so they never pull the margins
							// in.
							int l = maximumWidth >> 1;
							int r = l;
							if (elem[2] > 0) {
								l = elem[0];
								r = maximumWidth - l - elem[2];
							}
							if (ind == 0) {
								lOff = l;
								rOff = r;
							} else {
								lOff = MathUtil.min(lOff, l);
								rOff = MathUtil.min(rOff, r);
							}
						} else { // Phase 2: shift the rows
							elem[0] -= lOff;
						}
						ind++;
					}
				}
				// With maximumWidth 200 and one row at x 30, width 100, lOff is 30 and rOff 70, so
				// the width becomes 100.
				width = maximumWidth - lOff - rOff;
			}
			// Sets the height
			final int[] lastRow = (int[]) runs.get(runs.count() - 1);
			// Rows only move down or share the previous row, so the last row has the largest
			// bottom.
			height = lastRow[1] + lastRow[3];
		}
	}

	private static int[] scratch = new int[2];

	public final int getHeight() {
		return height;
	}

	/**
	 * Draws the laid out text at the supplied position.
	 */
	public final void appendSpan(int x, int y) {
		render(x, y, textLength);
	}

	/**
	 * Draws the laid out text at the supplied position.
	 */
	public final void appendSpanFixed(int x, int y) {
		render(x, y, textLength);
	}

	/**
	 * Appends a substring to the layout buffer (used for ad-hoc text segments).
	 */
	public final void appendText(String text, int start, int end) {
		addText(text.substring(start, end));
	}

	/**
	 * Appends a bitmap entry.
	 */
	public final void addIcon(int imageId) {
		int[] c= {1,imageId};
		commands.add((Object)c);
		cachedWidth = 0;
	}

	/**
	 * Appends a single space to the layout buffer.
	 */
	public final void addSpace() {
		addText(" ");
	}

	/**
	 * Sets the font used for subsequent text commands.
	 */
	public final void setFont(int font) {
		int c[]={4,font};
		commands.add((Object)c);
		cachedWidth = 0;
	}

	/**
	 * Appends a zero-height entry that ends the current line.
	 */
	public final void addNewline() {
		addLineEnd(0);
	}

	/**
	 * Same as {@link #setPosition} with both alignment factors equal.
	 */
	public final void addIndent(int pos) {
		int[] c={5,pos,pos};
		commands.add((Object)c);
		cachedWidth = 0;
	}

	/**
	 * Marks the logical end of a block or paragraph so renderers can insert spacing.
	 */
	public final void addEnd() {
		int[] c= {10,0};
		commands.add((Object)c);
		cachedWidth = 0;
	}

	/**
	 * Sets the vertical alignment factor (fixed-point) for following entries.
	 */
	public final void setVerticalAlign(int factor) {
		int[] c= {6,factor};
		commands.add((Object)c);
		cachedWidth = 0;
	}

	/**
	 * Appends an entry of the given height that ends the current line.
	 */
	public final void addLineEnd(int height) {
		int[] c= {7,height};
		commands.add((Object)c);
		cachedWidth = 0;
	}

	/**
	 * Appends an empty entry of the given width.
	 */
	public final void addGap(int width) {
		int[] c= {8,width};
		commands.add((Object)c);
		cachedWidth = 0;
	}

	/**
	 * Returns the computed layout width after {@link #layout}.
	 */
	public final int getWidth() {
		return width;
	}

	/**
	 * Sets the default font used for text commands.
	 */
	public final void setScale(int scale) {
		defaultFont=scale;
		cachedWidth = 0;
	}


	/**
	 * maxChars counts characters plus one per image, the same units as textLength, so smaller
	 * values draw only a leading part of the text.
	 */
	private void render(int x, int y, int maxChars) {
		int alpha = Graphics.getAlpha();
		int[] s = state;
		initState(s);
		int clipTop = Graphics.getClipY();
		int clipBot = clipTop + Graphics.getClipHeight();
		int remaining = maxChars;
		while (advance(s) && remaining > 0) {
			int listIndex = s[15];
			int cmdType = s[4];
			int drawX = x + s[0];
			int drawY = y + s[1];

			int rowBot = drawY + s[3];
			boolean inClip = rowBot >= clipTop && drawY < clipBot;
			// resolve the text to render for this command (if any)
			String text = null;
			int[] c = getCommand(listIndex);
			int value = c[1];
			if (cmdType == 0) {
				text = ResourceManager.getText(value);
			} else if (cmdType == 9) {
				text = (String) strings.get(value);
			} else if (cmdType == 1) { // bitmap
				if (inClip && value > 0) {
					Graphics.drawPixel(value, drawX, drawY);
				}
				remaining--; // Draw then decrement the remaining quota.
			} else if (cmdType == 3) {
				Graphics.setColor(alpha, value);
			} else if (cmdType == 2) {
				// fixed-size image takes one unit of the quota
				remaining--;
			}

			if (inClip && text != null) {
				int len = text.length();
				int startIdx = s[16];
				int endIdx = s[9];
				int span = s[11];
				int lineEnd = span;
				// Only the command where the row ends stops at the stored end character.
				if (listIndex != endIdx) {
					// command continues past this line, so draw to the end of the string
					lineEnd = len;
				}
				int limit = lineEnd - startIdx;
				// The quota cuts the text off mid-string once it runs out.
				if (remaining < limit) limit = remaining;

				Graphics.drawText(s[6], text, startIdx, limit, drawX, drawY);
				remaining -= limit; // Draw then decrement
			}
		}
	}

	private static final int[] boundsA = new int[2];
	private static final int[] boundsB = new int[2];

	private void addText(String text) {
		int[] c={9,strings.addOrReuse(text)};
		commands.add((Object)c);
		cachedWidth = 0;
	}

	private void initState(final int[] dst) {
		ArrayUtils.fill(dst, 0);
		// advance() sees an index below the first row and moves to row 0 before emitting anything.
		dst[5] = -1;
		dst[6] = defaultFont;
		dst[7] = defaultVerticalAlign;
	}

	private static void computeSpan(int[] target, int x, int width, int scale, int offset) {
		// Factors are 16.16 fixed point; x is the line width and width the full width. Scale and
		// offset 32768 with widths 100 and 200 give the span 50 to 150.
		target[0] = scale * width - offset * x >> 16;
		target[1] = target[0] + x;
	}

	/**
	 * x uses the same formula as computeSpan, so factors 0/0 put a line at the left edge and
	 * 65536/65536 at the right.
	 */
	private int[] addSegment(int maxWidth, int scale, int offset, int width, int height,
	                         int startIndex, int endIndex, boolean forced, int flags) {
		// store x, y, width, height, start and end command, alignment factors and flags
		final int x = (FadingSprite.roundFixed(scale * maxWidth - offset * width));

		int y = 0;
		boolean flag = true;
		if (runs.count() > 0) {
			final int[] last = (int[]) runs.get(runs.count() - 1);
			y += last[1]+last[3];
			if (forced) {
				// after an alignment change, share the previous row if the spans don't overlap
				computeSpan(boundsA, width, maxWidth, scale, offset);
				computeSpan(boundsB, last[2], maxWidth, last[6], last[7]);
				// The row is shared only when the two spans do not overlap.
				flag = boundsA[0] < boundsB[1] && boundsA[1] > boundsB[0];
				if (!flag) {
					// A shared row keeps the previous y, and both segments take the larger height.
					y = last[1];
					last[3] = height = MathUtil.max(height,last[3]);
				}
			}
		}
		// Each new row records its first run index and the character count that precedes it.
		if (flag) {
			lineBreaks.add(runs.count());
			lineBreaks.add(textLength);
		}
		int[] e={x, y, width, height, startIndex, endIndex, scale, offset, flags};
		runs.add((Object) e);
		// textLength is recounted over every run laid out so far, replacing the previous total.
		final int[] s = state;
		initState(s);
		// count total characters in all segments, so we can draw contiguous text
		int total = 0;
		while (advance(s)) {
			int cmdType = s[4];
			int cmdIdx = s[15];
			int[] c = getCommand(cmdIdx);
			int value = c[1];
			String txt;
			if (cmdType == 0) {
				txt = ResourceManager.getText(value);
			} else if (cmdType == 9) {
				txt = (String) strings.get(value);
			} else {
				// bitmaps count as a single glyph
				total += cmdType == 1 || cmdType == 2 ? 1 : 0;
				continue;
			}
			int len = txt.length();
			int st = s[16];
			int en = s[9];
			if (cmdIdx != en) {
				// not the last command, so span to end of string
				en = len;
			} else {
				en = s[11];
			}
			int seg = en - st;
			total += seg;
		}
		// store running character count
		textLength = total;
		return e;
	}

	/**
	 * Moves the iteration state to the next entry of the laid out runs
	 * and stores its position and size in the state array.
	 *
	 * @return false when all runs have been visited
	 */
	private boolean advance(int[] s) {
		final int runsCount=runs.count();
		while (true) {
			int segIndex = s[5];
			// s[5] is the current row, so iteration ends after the last row is drained.
			if (s[5] >= runsCount) return false;

			int cmdIdx = s[8];
			int segEnd = s[9];
			int strIdx = s[10];
			int segEndIdx = s[11];

			boolean moreCommands = cmdIdx < segEnd;
			// A zero end character means the row ends at a command boundary, with no partial text
			// to emit.
			boolean moreChars = segEndIdx > 0 && strIdx < segEndIdx;

			if (moreCommands || moreChars) {
				// output current element into state array
				s[15] = cmdIdx;
				s[16] = strIdx;
				int[] c = getCommand(cmdIdx);
				int t = c[0];
				int value = c[1];

				s[4] = t;

				String txt = null;
				int width = 0;
				int th=0;
				if (t == 0) {
					txt = ResourceManager.getText(value);
				} else if (t == 9) {
					txt = (String) strings.get(value);
				} else if (t == 1) { // bitmap
					if (value > 0) {
						width = Graphics.getBitmapWidth(value);
						th= Graphics.getBitmapHeight(value);
					}
				} else if (t == 4) {
					s[6] = value;
				} else if (t == 2) { // fixed-size image
					width = c[2];
					th=c[3];
				} else if (t == 8) {
					width = value;
				} else if (t == 7) {
					th=value;
				} else if (t == 5) { // alignment, handled during layout
				} else if (t == 6) { // vertical alignment factor
					s[7] = value;
				} else if (t == 10) { // flag, handled during layout
				}

				// text takes its width from the characters and its height from the font
				if(txt!=null) {
					// Only the row's last command is cut at the stored end character; earlier ones
					// are measured to the end of their string.
					int end = cmdIdx == segEnd ? segEndIdx : txt.length();
					width = Graphics.measureTextWrapped(s[6], txt, strIdx, end - strIdx);
					th = Graphics.getFontBaseline(s[6]);
				}

				int x = s[13];
				// The vertical factor scales the space left in the row; a row 20 high with an
				// entry 12 high leaves 8.
				int y = ((s[14] + FadingSprite.roundFixed(s[7]*(s[12]-th))));
				s[0]=(x);
				s[1]=(y);
				s[2]=(width);
				s[3]=th;
				// advance to the next command, or mark the last one of the segment as done
				s[13]=(x+width);
				// On the row's last command the character index jumps to the end character, so the
				// next call moves on to the next row.
				if (cmdIdx < segEnd) {
					cmdIdx++;
					segEndIdx = 0;
				}
				s[8]=cmdIdx;
				s[10]=segEndIdx;
				return true;
			}
			// s[8] and s[10] are kept across rows, so a new row resumes at the command and
			// character where the previous one stopped.
			if (segIndex + 1 < runsCount) {
				s[5] = ++segIndex;
				int[] seg = (int[]) runs.get(segIndex);
				s[13] = seg[0];
				s[14] = seg[1];
				s[12] = seg[3]; // segment height

				s[9] = seg[4]; // segment end command index
				s[11] = seg[5]; // segment end char index
				continue;
			}
			return false;
		}
	}

	/**
	 * Returns the command entry stored at the given index.
	 */
	private int[] getCommand(int cmdIdx) {
		return (int[])commands.get(cmdIdx);
	}

	@Override
	public final String toString() {
		return super.toString();
	}
}
