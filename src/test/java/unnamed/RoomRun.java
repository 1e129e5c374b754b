package unnamed;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;

import midano.system.Device;
import midano.system.ShadowGLUtils;
import midano.system.ShadowGameSurfaceView;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game on the device stand-in as the launcher would, makes a pet (name "Rex") in the
 * pet editor and goes on to the main room (screen 2); then plays further device steps. The game
 * is one per JVM (MainGame is a static), so each test class runs in a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi", shadows = {ShadowGLUtils.class, ShadowGameSurfaceView.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class RoomRun {
    private Device device;

    /** The room after the pet is made, and the steps given. */
    GameScreen2 start(String... steps) throws Exception {
        device = new Device();
        device.play(Arrays.asList("wait 9000", "tap 240 160", "wait 1000", "tap 310 38", "wait 200", "type Rex", "tap 400 282", "wait 1000"), new File("target/room/" + getClass().getSimpleName()));
        steps(steps);
        return GameScreen2.getInstance();
    }

    /** Further device steps in the same run ("tap X Y", "wait MS", "back", "shot NAME", ...). */
    void steps(String... steps) throws Exception {
        Method step = Device.class.getDeclaredMethod("step", String.class, String.class);
        step.setAccessible(true);
        for (String s : steps) {
            String[] w = s.split(" ", 2);
            step.invoke(device, w[0], w.length > 1 ? w[1] : "");
        }
    }

    /** Taps the middle of an item as the camera shows it now. */
    void tap(GameItem item) throws Exception {
        int[] b = new int[4];
        item.computeBounds(b, GameScreen2.camera);
        steps("tap " + (b[0] + b[2] / 2) + " " + (b[1] + b[3] / 2));
    }
}
