package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import midano.system.Graphics;
import midano.system.ResourceManager;
import midano.system.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The runtime data in src/main/resources as the game reads it: the block table and texts that
 * ResourceManager.init and getText load, and every block a screen requests (GameState.enter's
 * layers, Popup's 6 + slot) loaded as the allocator loads it, with each image sized and its atlas
 * decoded, each font and each sound loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class RuntimeDataTest {
    private static final int[] BLOCKS = {1, 2, 3, 4, 5, 6, 17, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

    @Test
    public void screensFindTheirBlocksLoaded() {
        new ResourceManager().init();
        assertEquals("OK", ResourceManager.getText(13));
        // Texts a caller formats keep the markers it fills.
        assertEquals("T376 3", LocalizedFormat.formatWithString(376, "3"));
        assertEquals("T112 2 Fun", LocalizedFormat.formatTwo("2", "Fun"));
        assertEquals("T349 a b c", LocalizedFormat.formatWithArray(349, new String[] {"a", "b", "c"}));

        ImageAtlas atlas = new ImageAtlas();
        Graphics.renderer = atlas;
        SoundManager.initTables();
        ResourceLoader allocator = new ResourceLoader();
        int images = 0;
        for (int block : BLOCKS) {
            allocator.load(block);
            for (int id = ResourceManager.nextIndex(block, 2, 0); id > 0; id = ResourceManager.nextIndex(block, 2, id)) {
                assertTrue("image " + id, Graphics.isImageLoaded(id));
                assertTrue("size of image " + id, Graphics.getImageWidth(id) > 0 && Graphics.getImageHeight(id) > 0);
                assertTrue("atlas of image " + id, atlas.getImageWidth(id) > 0 && atlas.getImageHeight(id) > 0);
                images++;
            }
        }
        // Every image id the code draws (1..1201; 1202 is past the allocator's range) is in a block.
        assertEquals(1201, images);
        // The fonts of slots 1-3 draw text: font 1's height is a divisor (ScreenLayout).
        assertTrue(Graphics.getFontHeight() > 0);
        assertTrue(Graphics.measureText(3, "OK") > Graphics.measureText(3, "O"));
        // Every sound the code plays (1..66) is in a block and parses as the players read it.
        for (int id = 1; id < 67; id++) {
            assertTrue("sound " + id, SoundManager.isLoaded(id));
        }
    }

    /**
     * Table rows that the rules and layouts read: the stage points finishAction moves into
     * happiness are within the stage cap, level 1 starts at a total of 0 (getOffset's progress),
     * and each FRAME_TABLE image stretches to its table size (nine-patch thirds or its own
     * borders no larger than that size).
     */
    @Test
    public void tablesFitTheCodeThatReadsThem() {
        new ResourceManager().init();
        int[] config = ResourceManager.readIntArrayById(4);
        assertTrue(config[3] <= config[4]);
        assertEquals(0, ResourceManager.readIntArrayById(5)[1]);
        Graphics.renderer = new ImageAtlas();
        new ResourceLoader().load(2);
        int[] t = RenderData.FRAME_TABLE;
        for (int i = 0; i < t.length; i += 8) {
            int w = Graphics.getImageWidth(t[i + 1]), h = Graphics.getImageHeight(t[i + 1]);
            int bx = t[i + 4] < 0 ? w / 3 * 2 : t[i + 4] + t[i + 5], by = t[i + 4] < 0 ? h / 3 * 2 : t[i + 6] + t[i + 7];
            assertTrue("frame " + t[i], bx < Math.min(w, t[i + 2]) && by < Math.min(h, t[i + 3]));
        }
    }
}
