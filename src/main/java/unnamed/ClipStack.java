/*
 * Draws inside nested clip rectangles and breaks text into lines. pushClip narrows the Graphics
 * clip to a requested rectangle and saves the old clip in a fixed stack, and popClip restores it.
 * Each successful pushClip needs exactly one popClip, while a failed one leaves nothing to pop.
 * fillRect tiles a bitmap through this pair, and wrapText yields one line per call as a start and
 * end index pair.
 */
package unnamed;

import midano.system.Graphics;
import midano.system.SystemUtils;

public final class ClipStack {
    /**
     * Count of outstanding pushes; row depth holds the active clip, and row depth-1 holds the clip
     * that popClip restores.
     */
    private static int depth;
    private static int[][] clipStack;

    static {
        // pushClip writes row depth+1, so at most seven pushes may be outstanding.
        ClipStack.clipStack = new int[8][4];
    }

    public static void resetClip() {
        Graphics.setClip(0, 0, Graphics.getScreenWidth(), Graphics.getScreenHeight());
    }

    /**
     * Tiles the bitmap whose id is passed as color, stepping by its width and height. The pushed
     * clip cuts partial tiles at the far edges, and nothing is drawn when the rectangle misses the
     * current clip.
     */
    public static void fillRect(int color, int[] clipRect) {
        int stepX = Graphics.getBitmapWidth(color);
        int stepY = Graphics.getBitmapHeight(color);
        if(ClipStack.pushClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3])) {
            int endY = clipRect[1] + clipRect[3];
            int endX = clipRect[0] + clipRect[2];
            int y;
            for(y = clipRect[1]; y < endY; y += stepY) {
                for(int x = clipRect[0]; x < endX; x += stepX) {
                    Graphics.drawPixel(color, x, y);
                }
            }

            ClipStack.popClip();
        }
    }

    public static void drawFooter(String text) {
        int screenWidth = Graphics.getScreenWidth();
        int screenHeight = Graphics.getScreenHeight();
        // Multiplying by 4096 and shifting right by 13 halves the value: a 240-wide screen and
        // 100-wide text give (140 * 4096) >> 13 = 70, which centres the line, and the line sits 55
        // pixels above the vertical middle.
        Graphics.drawTextLine(1, text, ((screenWidth - Graphics.measureText(1, text)) * 4096 >> 13) + 0, ((screenHeight
                - Graphics.getFontBaseline(1)) * 4096 >> 13) - 55);
    }

    public static void getClipRect(int[] clipRect) {
        clipRect[0] = Graphics.getClipX();
        clipRect[1] = Graphics.getClipY();
        clipRect[2] = Graphics.getClipWidth();
        clipRect[3] = Graphics.getClipHeight();
    }

    /**
     * True only for space (32), newline (10) and zero-width space (8203).
     */
    public static boolean isBreakChar(char ch) {
        boolean result = true;
        if(ch != 32 && ch != 10 && ch != 8203) {
            result = false;
        }

        return result;
    }

    /**
     * Works one axis at a time, with i = 0 for x and width and 1 for y and height. On an empty
     * result it drops depth back and returns false without changing the Graphics clip.
     */
    public static boolean pushClip(int x, int y, int width, int height) {
        int[][] clipStack = ClipStack.clipStack;
        int slot = ClipStack.depth;
        ClipStack.depth = slot + 1;
        int[] current = clipStack[slot];
        ClipStack.getClipRect(current);
        int depth = ClipStack.depth;
        int[] newClip = clipStack[depth];
        SystemUtils.copyInts(current, 0, newClip, 0, 4);
        int i = 0;
        while(i < 2) {
            int pos = i == 0 ? x : y;
            int size = i == 0 ? width : height;
            // With clip x 0, width 240 and a request at x 200, width 100, the far overflow is 240
            // - 300 = -60, so width stays; the near overflow below is 200, giving x 200, width 40.
            int overflow = newClip[i] + newClip[i + 2] - (pos + size);
            if(overflow > 0) {
                newClip[i + 2] -= overflow;
            }

            overflow = pos - newClip[i];
            if(overflow > 0) {
                newClip[i] += overflow;
                newClip[i + 2] -= overflow;
            }

            if(newClip[i + 2] <= 0) {
                slot = ClipStack.depth - 1;
                ClipStack.depth = slot;
                return false;
            }

            ++i;
        }

        ClipStack.setClip(newClip);
        return true;
    }

    /**
     * Writes the next line, starting at range[0], back as range[0] (start) and range[1] (exclusive
     * end). Fails when maxWidth is not positive, when only break characters remain, or when the
     * first candidate piece is too wide and breakWord is false; with breakWord true such a piece
     * is cut character by character.
     */
    public static boolean wrapText(int[] range, int font, String text, int maxWidth, boolean breakWord) {
        if(maxWidth > 0) {
            // Skip leading break characters
            int start = range[0];
            int textLength = text.length();
            while(true) {
                if(start >= textLength) {
                    start = -1;
                    break;
                }

                if(!ClipStack.isBreakChar(text.charAt(start))) {
                    break;
                }

                ++start;
            }

            if(start < 0) {
                return false;
            }

            int length = text.length();
            int end = 0;
            int index = start;
            while(true) {
                if(index >= length) {
                    end = index;
                    break;
                }

                ++index;
                if(index != length) {
                    char previous = text.charAt(index - 1);
                    char current = text.charAt(index);
                    // Lines may only end before a newline or ideograph, or after a soft hyphen or break character
                    if(current != 10 && previous != 173 && !ClipStack.isBreakChar(previous)
                            && !TextUtil.isCjkIdeograph(current)) {
                        continue;
                    }
                }

                // Measured only at candidate breaks and at the end of text. For "ab cd" where "ab
                // " fits but "ab cd" does not, end 3 is kept, the check at 5 stops because end >
                // 0, and trimming turns 3 into 2.
                int width = Graphics.measureTextWrapped(font, text, start, index - start);
                boolean tooWide = width > maxWidth;
                if(tooWide) {
                    if(end > 0) {
                        break;
                    }

                    if(!breakWord) {
                        end = -1;
                        break;
                    }
                }

                if(!(index < length && text.charAt(index) == 10) && !tooWide) {
                    end = index;
                    continue;
                }

                end = index;
                // Backs off one character at a time until the text fits, keeping at least one
                // character. At a newline that already fits, the loop does not run.
                while(width > maxWidth && end > start + 1) {
                    --end;
                    width = Graphics.measureTextWrapped(font, text, start, end - start);
                }

                break;
            }

            if(end < 0) {
                return false;
            }

            // Trim trailing break characters
            while(ClipStack.isBreakChar(text.charAt(end - 1))) {
                --end;
            }

            range[0] = start;
            range[1] = end;
            return true;
        }

        return false;
    }

    /**
     * Must follow a successful pushClip.
     */
    public static void popClip() {
        int[][] clipStack = ClipStack.clipStack;
        int depth = ClipStack.depth - 1;
        ClipStack.depth = depth;
        ClipStack.setClip(clipStack[depth]);
    }

    public static void setClip(int[] clipRect) {
        Graphics.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
    }

    public static void clearScreen() {
        Graphics.drawRect(0, 0, Graphics.getScreenWidth(), Graphics.getScreenHeight());
    }
}
