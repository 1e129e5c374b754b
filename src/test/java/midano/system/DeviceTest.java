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
@Config(qualifiers = "w480dp-h320dp-land-mdpi", shadows = {ShadowGLUtils.class, ShadowGameSurfaceView.class}, instrumentedPackages = {"midano.", "unnamed."})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceTest {
    @Test
    public void theLaunchShowsTheSplashImageFullScreen() throws Exception {
        File out = new File("target/device-test");
        List<String> steps = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            steps.add("wait 250");
            steps.add("shot s" + i);
        }
        new Device().play(steps, out);

        // Image 586 of the sprite table /x2 (atlas, w, h, x, y, ...), its centre at the screen's.
        int[] sprite = new int[9];
        try (DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/x2"))) {
            in.skipBytes(4 + 586 * 9 * 4);
            for (int i = 0; i < 9; i++) {
                sprite[i] = in.readInt();
            }
        }
        BufferedImage atlas = ImageIO.read(getClass().getResourceAsStream("/a" + sprite[0]));
        int splash = atlas.getRGB(sprite[3] + sprite[1] / 2, sprite[4] + sprite[2] / 2) & 0xffffff;
        boolean shown = false;
        for (int i = 0; i < 6; i++) {
            shown |= (ImageIO.read(new File(out, "s" + i + ".png")).getRGB(240, 160) & 0xffffff) == splash;
        }
        assertTrue("the splash image is shown", shown);
        assertTrue(new String(Files.readAllBytes(new File(out, "log.txt").toPath())).contains("game screen on top: IdleTimeout"));
    }
}
