package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import midano.system.Graphics;
import midano.system.ResourceManager;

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
        root.setSize(480, 320);
    }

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
        assertEquals(1, root.hitTest(65, x, y));
    }

    @Test
    public void textWrapsAndMeasuresWithTheLoadedFont() {
        String words = "one two three four five six seven eight nine ten";
        TextLayout layout = new TextLayout();
        layout.setScale(1);
        new MarkupParser().parse(layout, words);
        int width = Graphics.measureText(1, "one two three");
        layout.layout(width, false);
        assertTrue(layout.getWidth() <= width);
        assertTrue(layout.getHeight() >= 3 * Graphics.getFontBaseline(1));

        int height = layout.getHeight();
        BoundSprite box = new BoundSprite(layout);
        content.add(box, 32768, 0, 0, 8);
        root.setSize(480, 320);
        assertEquals(layout.getWidth(), box.getSize(0));
        assertEquals(height, box.getSize(1));
        assertEquals((400 - box.getSize(0)) / 2, box.bounds[0]);
        assertEquals(8, box.bounds[1]);
    }
}
