package unnamed;

import midano.system.Graphics;
import midano.system.MatrixStack;
import midano.system.SystemUtils;

/**
 * Screen layout and drawing helpers.
 */
public final class ScreenLayout {

    public static int cursorX;

    public static int cursorY;

    /** True after clamp() returns a dampened (edge-bounced) value. */
    public static boolean clamped;

    /** Frame chosen by the last pickFrameAngle call. */
    public static int pickedFrame;

    /** Flip mode for that frame: 0 or 2. */
    public static int frameFlip;

    /**
     * Soft limit rather than a hard clamp: 85% of any overshoot is kept, so min 0 and value -20
     * give -17, still below min. The flag is reset on every call and set when either bound was
     * crossed.
     */
    public static float clamp(float value, float min, float max) {
        clamped = false;
        if (value < min) { value = (value - min) * 0.85f + min; clamped = true; }
        if (value > max) { value = (value - max) * 0.85f + max; clamped = true; }
        return value;
    }

    public static final float[] waveOffsets =
            { 0.0f, 0.2f, 0.5f, 0.8f, 0.999f, 0.999f, 0.8f, 0.5f, 0.2f, 0.0f, 0.0f };

    public static final float[] fadeSteps = { 1.0f, 0.8f, 0.5f, 0.0f };

    public static final float[] bounceOffsets =
            { 0.0f, 5.0f, 9.0f, 6.0f, 9.0f, 6.0f, 9.0f, 6.0f, 9.0f, 6.0f, 9.0f, 5.0f, 0.0f };

    /** Entries of three ints: image id, horizontal alignment, vertical alignment. */
    private static int[] anchorTable = {586, 0, 0, 589, 0, 0, 1192, 0, 0, 1193, 0, 0, 1194, 0, 0, 1195, 0, 0, 1196, 0, 0, 1197, 0, 0, 1198, 0, 0, 1199, 0, 0, 1200, 0, 0, 1201, 0, 0};

    /**
     * Convert a 2D direction vector into a heading in degrees.
     *
     * @param direction  The direction vector (not required to be normalized).
     * @return  Heading in degrees, in the range [0,360].
     */
    public static float headingOf(Vec2 direction) {
        // Arguments to atan2 are (x, y), so the angle is measured from the +y axis. (0,1) gives
        // 180, (1,0) gives 90 and (0,-1) gives 0. A zero vector gives 180, since atan2(0, 0) is 0.
        return 180f - (float) Math.atan2(direction.xComponent, direction.yComponent) / 3.1415927f * 180f;
    }

    /**
     * Heading of the vector pointing from `from` to `to`; equal points give 180.
     */
    public static float headingBetween(Vec2 from, Vec2 to) {
        Vec2 delta = new Vec2(to);
        delta.subtract(from);
        return headingOf(delta);
    }

    /**
     * Derived from screen height, not width, and always 47 pixels right of panelLeftEdge(): a
     * height of 800 gives 527.
     */
    public static int panelRightEdge() {
        return Graphics.getScreenHeight() - 320 + 47;
    }

    /**
     * @param count  Item count.
     * @return       0 for counts of 0 or less, otherwise SystemUtils.randomInt(count).
     */
    public static int randomIndex(int count) {
        return count <= 0 ? 0 : SystemUtils.randomInt(count);
    }

    /**
     * @return the text as-is if it fits within maxWidth pixels;
     *         otherwise returns a truncated version with "..."
     *         appended.
     */
    public static String ellipsize(String text, int maxWidth) {
        // Assumes each character is about one font height wide, keeping maxWidth / fontHeight - 3
        // characters. For example 200 / 20 - 3 keeps 7 characters before "...". The count is kept
        // within 0 and the text's length.
        return Graphics.measureText(1, text) > maxWidth
                ? text.substring(0, Math.max(0, Math.min(text.length(), maxWidth / Graphics.getFontHeight() - 3))) + "..."
                : text;
    }

    /**
     * Draw a decorated panel.
     *
     * The image is drawn as a resizable bitmap (image, width, height and borders are taken from FRAME_TABLE when the image appears there).
     * After the base draw, four corner images are drawn at
     * specific inset positions for image IDs 632 and 942.
     */
    public static void drawDecorated(int id, int x, int y) {
        // FRAME_TABLE rows are 8 ints: id, texture, width, height, then the four margins.
        // marginRight stays -1 when no row matches, and the bitmap's own size is then used.
        int coverTexture = id, tileWidth = Graphics.getBitmapWidth(id), tileHeight = Graphics.getBitmapHeight(id), marginRight = -1, marginLeft = 0, marginTop = 0, marginBottom = 0;
            for (int i = 0; i < RenderData.FRAME_TABLE.length; i+=8) {
                if (RenderData.FRAME_TABLE[i] == id) {
                    coverTexture = RenderData.FRAME_TABLE[i + 1];
                    tileWidth = RenderData.FRAME_TABLE[i + 2];
                    tileHeight = RenderData.FRAME_TABLE[i + 3];
                    marginRight = RenderData.FRAME_TABLE[i + 4];
                    marginLeft = RenderData.FRAME_TABLE[i + 5];
                    marginTop = RenderData.FRAME_TABLE[i + 6];
                    marginBottom = RenderData.FRAME_TABLE[i + 7];
                    break;
                }
            }

        // -1 marks "no table row"; only table entries carry border margins.
        if (marginRight != -1) {
            NinePatchDrawer.drawNinePatchWithBorders(coverTexture, x, y, tileWidth, tileHeight, marginRight, marginLeft, marginTop, marginBottom);
        } else {
            NinePatchDrawer.drawNinePatch(coverTexture, x, y, tileWidth, tileHeight);
        }

        // Keyed on the resolved texture, so any id whose row maps to 632 gets these corners. Right
        // and bottom corners sit 5 pixels inside the panel edge, offset by their own size.
        if (coverTexture == 632) {
            Graphics.drawPixel(633, x + 17, y + 29);
            Graphics.drawPixel(634, x + tileWidth - 5 - Graphics.getBitmapWidth(634), y + 21);
            Graphics.drawPixel(635, x + tileWidth - 5 - Graphics.getBitmapWidth(635), y + tileHeight - 5 - Graphics.getBitmapHeight(635));
            Graphics.drawPixel(636, x + 17, y + tileHeight - 5 - Graphics.getBitmapHeight(636));
        }
        // Same idea with image 768 top-right and insets of 6 and 7 instead of 5.
        if (coverTexture == 942) {
            Graphics.drawPixel(633, x + 17, y + 3);
            Graphics.drawPixel(768, x + tileWidth - 6 - Graphics.getBitmapWidth(768), y + 3);
            Graphics.drawPixel(635, x + tileWidth - 6 - Graphics.getBitmapWidth(635), y + tileHeight - 7 - Graphics.getBitmapHeight(635));
            Graphics.drawPixel(636, x + 17, y + tileHeight - 7 - Graphics.getBitmapHeight(636));
        }
    }

    /**
     * Draw a bitmap so that (anchorX, anchorY) lies at the given fraction
     * (scaleW, scaleH) of its width and height.
     */
    public static void drawCentered(int texture, int anchorX, int anchorY, float scaleW, float scaleH) {
        // Adding 0.5 before the int cast rounds non-negative offsets to nearest. A 30-pixel-wide
        // bitmap with scaleW 0.5 starts 15 pixels left of anchorX.
        Graphics.drawPixel(texture, anchorX - (int) (Graphics.getBitmapWidth(texture) * scaleW + 0.5f), anchorY - (int) (Graphics.getBitmapHeight(texture) * scaleH + 0.5f));
    }

    /**
     * Draw a sprite so that (anchorX, anchorY) lies at the fraction (u, v)
     * of a 63 x 69 box.
     */
    public static void drawScaledAt(int id, int dx, int dy, int anchorX, int anchorY, float u, float v) {
        // Uses a fixed 63 x 69 box, not the sprite's own size: u 0.5 gives 32. dx and dy go
        // through as drawSprite's palette and flip mode.
        SpriteCache.drawSprite(id, dx, dy, anchorX - (int) (63 * u + 0.5f), anchorY - (int) (69 * v + 0.5f));
    }

    /**
     * Pick one of eight direction frames from the frame set chosen by time.
     *
     * @param frames  Frame set ids, cycled by time.
     * @param time    Current time.
     * @param angle   Heading in degrees.
     */
    public static void pickFrameAngle(int[] frames, float time, float angle) {
        // The integer part of time, wrapped by frames.length, picks the set. The looked-up array
        // holds 8 (frame, flip flag) pairs, one per direction.
        int[] frames1 = (int[]) ShapeTables.frameTable.lookup(frames[MathUtil.mod((int) time, (frames.length))]);
        // Shifting by 45 centres sector 0 on heading 45. A negative result is folded into 0..360,
        // so heading 0 becomes 315 and index 7.
        angle -= 45;
        if (angle < 0) {
            angle = 360 - TextRenderer.mod(-angle, 360);
        }
        // mod 8 sends the rounded value 8 (headings near 360 + 45) back to index 0.
        int idx = MathUtil.mod(Math.round (angle / 45), 8);
        pickedFrame = frames1[idx * 2];
        // Any non-zero flag becomes flip mode 2, which drawSprite mirrors.
        frameFlip = frames1[idx * 2 + 1] == 0 ? 0 : 2;
    }

    /**
     * Also derived from screen height: 800 gives 480.
     */
    public static int panelLeftEdge() {
        return Graphics.getScreenHeight() - 320;
    }

    /**
     * Move `current` toward `target` by at most `maxStep`, never past it.
     */
    public static float moveToward(float current, float target, float maxStep) {
        // The min keeps the step from passing target: current 10, target 12, step 5 gives 12.
        // Equal values are returned unchanged.
        if (current < target) {
            current += Math.min(maxStep, target - current);
        } else if (current > target) {
            current -= Math.min(maxStep, current - target);
        }
        return current;
    }

    /**
     * Stretch a bitmap to fill the screen, scaled by the larger of the horizontal and vertical ratios.
     * The offset depends on the image's alignment entry in anchorTable (0 or missing = center, 1 = right/bottom, -1 = left/top).
     */
    public static void drawFullscreenImage(int image) {
        Graphics.clearScreen(0xff000000);
        Graphics.setArgbColor(0xffffffff);
        int j = Graphics.getBitmapWidth(image);
        int u = Graphics.getBitmapHeight(image);
        float sx = Graphics.getScreenWidth() / (float) j;
        float sy = Graphics.getScreenHeight() / (float) u;
        // The larger ratio makes the image cover the whole screen, cropping the other axis. An
        // 800x480 screen and a 400x400 image give zoom 2, and the centred y offset is (480 - 800)
        // / 2 = -160.
        float zoom = sx > sy ? sx : sy;
        int alignX = 0, alignY = 0;
        for (int k = 0; k < anchorTable.length; k += 3)
            if (anchorTable[k] == image) {
                alignX = anchorTable[k + 1];
                alignY = anchorTable[k + 2];
                break;
            }

        Graphics.setMode(2);
        MatrixStack.pushMatrix();
        // An alignment other than -1, 0 or 1 adds no offset, the same as -1.
        if (alignX == -1) MatrixStack.translate(0, 0);
        if (alignX == 0) MatrixStack.translate(((Graphics.getScreenWidth() - j * zoom) / 2), 0);
        if (alignX == 1) MatrixStack.translate((Graphics.getScreenWidth() - j * zoom), 0);
        if (alignY == -1) MatrixStack.translate(0, 0);
        if (alignY == 0) MatrixStack.translate(0, ((Graphics.getScreenHeight() - u * zoom) / 2));
        if (alignY == 1) MatrixStack.translate(0, (Graphics.getScreenHeight() - u * zoom));
        MatrixStack.scale(zoom);
        MatrixStack.drawTile(image);
        // pushMatrix and popMatrix must stay paired around the tile draw; mode 1 is restored only
        // after the pop.
        MatrixStack.popMatrix();

        Graphics.setMode(1);
    }

    /**
     * Pick one of eight direction frames from the frame set chosen by time,
     * with time clamped to the last frame set.
     *
     * @param frames  Frame set ids.
     * @param time    Current time.
     * @param angle   Heading in degrees.
     */
    public static void pickFrameAngleBounded(int[] frames, float time, float angle) {
        // Time is clamped to 0..length-1, so it holds on the last set instead of wrapping.
        // Negative time picks the first set.
        int[] frames1 = (int[]) ShapeTables.frameTable.lookup(frames[MathUtil.clamp((int) time, 0, (frames.length - 1))]);
        angle -= 45;
        if (angle < 0) {
            angle = 360 - TextRenderer.mod(-angle, 360);
        }
        int idx = MathUtil.mod(Math.round (angle / 45), 8);
        pickedFrame = frames1[idx * 2];
        frameFlip = frames1[idx * 2 + 1] == 0 ? 0 : 2;
    }

    /** Screen width beyond 480 pixels. */
    public static int rightPanelWidth() {
        // Negative on screens narrower than 480 pixels.
        return Graphics.getScreenWidth() - 480;
    }

    /** FRAME_TABLE entry width, or the raw bitmap width if the image is not in the table. */
    public static int widthOf(int id) {
        // Returns the table width even when the bitmap's real width differs.
        for (int i = 0; i < RenderData.FRAME_TABLE.length; i+=8) {
            if (RenderData.FRAME_TABLE[i] == id) {
                return RenderData.FRAME_TABLE[i + 2];
            }
        }
        return Graphics.getBitmapWidth(id);
    }

    /**
     * Draw the four corner images, each placed fully inside its corner of the screen.
     */
    public static void drawFourCorners() {
        // Each offset subtracts the image's own size so its far edge meets the screen edge.
        Graphics.drawPixel(827, 0, 0);
        Graphics.drawPixel(828, Graphics.getScreenWidth() - Graphics.getBitmapWidth(828), 0);
        Graphics.drawPixel(829, Graphics.getScreenWidth() - Graphics.getBitmapWidth(829), Graphics.getScreenHeight() - Graphics.getBitmapHeight(829));
        Graphics.drawPixel(830, 0, Graphics.getScreenHeight() - Graphics.getBitmapHeight(830));
    }

    /** FRAME_TABLE entry height, or the raw bitmap height if the image is not in the table. */
    public static int heightOf (int id) {
        for (int i = 0; i < RenderData.FRAME_TABLE.length; i+=8) {
            if (RenderData.FRAME_TABLE[i] == id) {
                return RenderData.FRAME_TABLE[i + 3];
            }
        }
        return Graphics.getBitmapHeight(id);
    }

    /** 18 when the screen is more than 530 pixels wide and no display list is pending, else 0. */
    public static int topBarOffset() {
        return Graphics.getScreenWidth() - 480 > 50 && GameState.displayList == -1 ? 18 : 0;
    }
}
