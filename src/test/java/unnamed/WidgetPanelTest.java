/*
 * Builds, before each test, a root panel holding an inner panel of three buttons placed by anchor
 * and pixel offset, then checks layout, tapping, text wrapping and measuring, drawing, and image
 * textures. Widget bounds come from sizing the root, so tests read them only after that call.
 * Pixel checks go through drawn(), which draws into a fresh SoftwareGL and returns the shown
 * screen, where opaque white reads as -1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import midano.system.GlContext;
import midano.system.Graphics;
import midano.system.QuadRenderer;
import midano.system.ResourceManager;
import midano.system.ShadowGLUtils;
import midano.system.SoftwareGL;

/**
 * A panel built as the menu screens build theirs, laid out and touched with the actions a screen
 * passes on (64 down, 65 up, 67 move), with the sprite table and fonts from the resources.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetPanelTest {
    private Panel root;
    private Panel content;
    private ScrollingLabel okButton;
    private ScrollingLabel backButton;
    private Sprite closeButton;

    @Before
    public void buildPanel() {
        // Graphics.renderer is static, so a new ImageAtlas here keeps images made by one test out
        // of the next; the fonts must be loaded before any text is set or measured.
        Graphics.renderer = new ImageAtlas();
        for (int font = 1; font <= 3; font++) {
            ResourceManager.loadResource(ResourceManager.RES_FONT, font);
        }
        root = new Panel();
        content = new Panel();
        okButton = new ScrollingLabel(67);
        okButton.setImages(639, 640);
        okButton.setOverlayColor(641);
        okButton.setText(3, "Ok");
        // An anchor of 65536 puts the widget against the far edge, and the negative offsets pull
        // it back inside: with content 400 wide, okButton's x is 400 - 20 - image width.
        content.add(okButton, 65536, 65536, -20, -20);
        backButton = new ScrollingLabel(160);
        backButton.setImages(639, 640);
        backButton.setText(3, "Back");
        content.add(backButton, 0, 65536, 20, -20);
        closeButton = new Sprite(150);
        closeButton.setImages(637, 638);
        content.add(closeButton, 65536, 0, -10, 5);
        content.setSize(400, 260);
        root.add(content, 0, 0, 64, 40);
        // Sizing the root last lays out the tree; a widget added later gets bounds only after the
        // root is sized again.
        root.setSize(480, 320);
    }

    /**
     * Presses and releases at a widget's centre in root coordinates: bounds are relative to
     * content, which sits at 64, 40 in root. The press only has to answer 0 or 1; the id comes
     * from the release.
     */
    private int tap(Widget button) {
        int x = 64 + button.bounds[0] + button.getSize(0) / 2;
        int y = 40 + button.bounds[1] + button.getSize(1) / 2;
        int down = root.hitTest(64, x, y);
        int up = root.hitTest(65, x, y);
        assertTrue(down == 0 || down == 1);
        return up;
    }

    @Test
    public void aTapReturnsTheButtonsIdAndNoneFromAHiddenOrDisabledOne() {
        assertEquals(Graphics.getBitmapWidth(639), okButton.getSize(0));
        assertEquals(400 - 20 - Graphics.getBitmapWidth(639), okButton.bounds[0]);
        assertEquals(260 - 20 - Graphics.getBitmapHeight(639), okButton.bounds[1]);
        assertEquals(67, tap(okButton));
        assertEquals(160, tap(backButton));
        assertEquals(150, tap(closeButton));

        // A disabled or hidden widget, or any widget inside a hidden panel, answers 0 while the
        // others keep answering their ids.
        okButton.setEnabled(false);
        assertEquals(0, tap(okButton));
        closeButton.setVisible(false);
        assertEquals(0, tap(closeButton));
        assertEquals(160, tap(backButton));

        content.setVisible(false);
        assertEquals(0, tap(backButton));
    }

    @Test
    public void aPressDraggedOffTheButtonClicksNothing() {
        int x = 64 + okButton.bounds[0] + 4;
        int y = 40 + okButton.bounds[1] + 4;
        assertEquals(1, root.hitTest(64, x, y));
        assertEquals(0, root.hitTest(67, 0, 0));
        assertEquals(0, root.hitTest(65, 0, 0));
        // Releasing over the button after the press was dragged away and released gives 1, not the
        // id 67, so nothing is clicked.
        assertEquals(1, root.hitTest(65, x, y));
    }

    @Test
    public void textWrapsAndMeasuresWithTheLoadedFont() {
        String words = "one two three four five six seven eight nine ten";
        TextLayout layout = new TextLayout();
        layout.setScale(1);
        new MarkupParser().parse(layout, words);
        int width = Graphics.measureText(1, "one two three");
        // Wrapping to the width of the first three words in font 1 forces the ten words onto at
        // least three lines.
        layout.layout(width, false);
        assertTrue(layout.getWidth() <= width);
        assertTrue(layout.getHeight() >= 3 * Graphics.getFontBaseline(1));

        int height = layout.getHeight();
        BoundSprite box = new BoundSprite(layout);
        // An anchor of 32768 centres the box across content at (400 - width) / 2; the 8 is its
        // offset from the top.
        content.add(box, 32768, 0, 0, 8);
        root.setSize(480, 320);
        assertEquals(layout.getWidth(), box.getSize(0));
        assertEquals(height, box.getSize(1));
        assertEquals((400 - box.getSize(0)) / 2, box.bounds[0]);
        assertEquals(8, box.bounds[1]);
    }

    @Test
    public void textIsMeasuredWrappedShortenedAndFilledIn() throws Exception {
        // A font of two glyph images (' ' and 'a', 40 wide) that has none for other characters.
        GlyphTextMeasurer glyphs = new GlyphTextMeasurer();
        glyphs.load(1116, new byte[] {0, 0, 0, 60, 0, 16, 0, 1, 0, ' ', 0, 'a'});
        assertEquals(glyphs.measureText("a"), glyphs.measureText("a\u00e9"));

        TextLayout layout = new TextLayout();
        layout.setScale(1);
        new MarkupParser().parse(layout, "ab");
        // A width of 1 splits even the single word "ab", giving two lines of font 1's baseline
        // height.
        layout.layout(1, false);
        assertEquals(2 * Graphics.getFontBaseline(1), layout.getHeight());

        assertEquals("...", ScreenLayout.ellipsize("Biscuit", 20));
        String wide = "WWWWWWWWWW";
        // The expected result keeps all ten letters before the dots, although the width is one
        // pixel short of them.
        assertEquals(wide + "...", ScreenLayout.ellipsize(wide, Graphics.measureText(1, wide) - 1));

        // Run aside: a replacement that holds the searched text must not be found again (for ever).
        Future<String> replaced = Executors.newSingleThreadExecutor().submit(() -> {
            StringBuffer level = new StringBuffer("Level 1");
            // Replacing "1" with 11 in "Level 1" gives "Level 11", and the replacement again holds
            // the searched "1".
            TextUtil.replaceAllWithInt(level, "1", 11);
            return TextUtil.replaceAll("a\nb\n", "\n", "\r\n") + level;
        });
        assertEquals("a\r\nb\r\nLevel 11", replaced.get(10, TimeUnit.SECONDS));
    }

    /** Draws with the software GL (images as plain white boxes) and gives the screen, row 0 on top. */
    private static int[] drawn(int clipX, Runnable draw) {
        SoftwareGL gl = new SoftwareGL(480, 320);
        GlContext.setGl(gl.gl);
        QuadRenderer.init();
        QuadRenderer.resetState();
        Graphics.onResize(480, 320);
        // Starting the clip at clipX leaves the columns left of it undrawn.
        Graphics.setClip(clipX, 0, 480 - clipX, 320);
        Graphics.setOpaqueColor(0xffffff);
        draw.run();
        QuadRenderer.flush();
        gl.swap();
        return gl.screen();
    }

    @Test
    public void entriesAreDrawnWhereTheyAreLaidOut() {
        // An icon (24x24) wider than the line ends its row: it is drawn on that row, at the top.
        TextLayout layout = new TextLayout();
        layout.setScale(1);
        layout.addIcon(1130);
        layout.appendText("ab", 0, 2);
        layout.layout(20, false);
        // Index 2 * 480 + 12 is pixel 12, 2, inside the 24-pixel icon near the top of its row,
        // although the line is only 20 wide.
        assertEquals(-1, drawn(0, () -> layout.appendSpan(0, 0))[2 * 480 + 12]);

        // A non-breaking space left of the clip moves the pen as a space does.
        GlyphTextMeasurer glyphs = new GlyphTextMeasurer();
        glyphs.load(1116, new byte[] {0, 0, 0, 60, 0, 16, 0, 1, 0, ' ', 0, 'a'});
        // Pixel 70, 10 lies right of the clip at 41 and is white only if the 'a' was placed after
        // the pen moved across the non-breaking space.
        assertEquals(-1, drawn(41, () -> glyphs.drawLine("\u00a0a", 0, 0))[10 * 480 + 70]);

        // A sprite with no text, and a label whose text was never set, draw and tick as empty.
        new BoundSprite().draw(0, 0);
        ScrollingLabel icon = new ScrollingLabel(5);
        icon.setImages(639, 640);
        for (int tick = 0; tick < 60; tick++) {
            icon.update();
        }
    }

    @Test
    @Config(shadows = ShadowGLUtils.class)
    public void thePetsPictureTakesItsPaletteAndMutableImagesKeepTheirTextures() {
        SpriteCache.init();
        SpriteCache.loadSprite(0, 12);
        byte[] palette = ResourceManager.readBytes(12);
        byte[] pixels = ResourceManager.readBytes(5);
        // The pixel data starts at byte 2, so the scan stops at the first zero byte, and i - 2 is
        // that pixel's row-major index: x = (i - 2) % width, y = (i - 2) / width.
        int i = 2;
        while (pixels[i] != 0) {
            i++;
        }
        // A pixel of colour 0, the swatch colour.
        Bitmap picture = Graphics.renderer.getBitmap(1203);
        // The expected colour is the palette's first three bytes packed as opaque red, green and
        // blue.
        assertEquals(0xff000000 | (palette[0] & 0xff) << 16 | (palette[1] & 0xff) << 8 | palette[2] & 0xff,
                picture.getPixel((i - 2) % picture.getWidth(), (i - 2) / picture.getWidth()));
        SpriteCache.unloadSprite(0, 12);

        // Releasing one mutable image deletes its texture only, not one released before.
        drawn(0, () -> { });
        ImageAtlas atlas = (ImageAtlas) Graphics.renderer;
        int first = atlas.createImage(8, 8, null);
        int second = atlas.createImage(8, 8, null);
        atlas.reloadTextures();
        // first is deleted before third is made; second is deleted after third's texture name was
        // read, and that name must still belong to third.
        atlas.deleteImage(first);
        int third = atlas.createImage(8, 8, null);
        atlas.reloadTextures();
        int name = atlas.getTextureName(third);
        atlas.deleteImage(second);
        assertTrue(name > 0);
        assertEquals(name, atlas.getTextureName(third));
    }
}
