/*
 * Launches the game on a simulated landscape 480×320 mdpi screen and checks what the launch shows.
 * Device.play runs a script of ten 250 ms waits, each followed by a screenshot, and writes the
 * screenshots and a log into target/device-test. The test then compares two pixels in each shot
 * with colours that colour() looks up through the sprite table. It also looks for a line in the
 * log.
 */
package midano.system;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi", shadows = {ShadowGLUtils.class, ShadowGameSurfaceView.class, ShadowResourceManager.class}, instrumentedPackages = {"midano.", "unnamed."})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceTest {
    @Test
    public void theLaunchShowsTheSplashImageFullScreenAndTheLoadingBar() throws Exception {
        File out = new File("target/device-test");
        List<String> steps = new ArrayList<>();
        // Ten shots about 250 ms apart cover roughly 2.5 s, so the splash and the bar are caught
        // even if they appear at different moments.
        for (int i = 0; i < 10; i++) {
            steps.add("wait 250");
            steps.add("shot s" + i);
        }
        new Device().play(steps, out);

        // The splash (586) at the screen's centre; the bar's fill (588) from x 150 at y 272-299.
        boolean splash = false, bar = false;
        for (int i = 0; i < 10; i++) {
            BufferedImage shot = ImageIO.read(new File(out, "s" + i + ".png"));
            // The |= means a single matching shot sets each flag. The mask drops alpha so only RGB
            // is compared, as in colour().
            splash |= (shot.getRGB(240, 160) & 0xffffff) == colour(586);
            bar |= (shot.getRGB(155, 285) & 0xffffff) == colour(588);
        }
        assertTrue("the splash image is shown", splash);
        assertTrue("the loading bar is shown", bar);
        assertTrue(new String(Files.readAllBytes(new File(out, "log.txt").toPath())).contains("game screen on top: IdleTimeout"));
    }

    /** The colour at the centre of an image of the sprite table /x2 (atlas, w, h, x, y, ...). */
    private int colour(int id) throws Exception {
        int[] sprite = new int[9];
        try (DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/x2"))) {
            // A 4-byte header, then 9 ints (36 bytes) per earlier sprite: for id 586 that skips 4
            // + 586 × 36 = 21100 bytes.
            in.skipBytes(4 + id * 9 * 4);
            for (int i = 0; i < 9; i++) {
                sprite[i] = in.readInt();
            }
        }
        BufferedImage atlas = ImageIO.read(getClass().getResourceAsStream("/a" + sprite[0]));
        // The centre is x + w/2, y + h/2, using integer division, in the atlas whose number is the
        // sprite's first field.
        return atlas.getRGB(sprite[3] + sprite[1] / 2, sprite[4] + sprite[2] / 2) & 0xffffff;
    }
}
