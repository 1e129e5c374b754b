package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import midano.system.Device;
import midano.system.ShadowGLUtils;
import midano.system.ShadowGameSurfaceView;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the game on the device stand-in, makes a pet and goes on to the room, where an item of
 * a minigame's kind is used: GameItem.use pushes the minigame through GameScreen2.applyBoost.
 * The game is one per JVM, so each test class runs in a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi", shadows = {ShadowGLUtils.class, ShadowGameSurfaceView.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class MinigameRun {
    private Device device;
    GameScreen2 room;

    /** The minigame that an item of this kind (1-9) starts from the room. */
    GameState start(int kind) throws Exception {
        device = new Device();
        device.play(Arrays.asList("wait 8000", "tap 310 257", "wait 200", "type Rex", "tap 400 282", "wait 1000"), new File("target/minigames/" + getClass().getSimpleName()));
        // A device plays the app's raw tracks; Robolectric's media player knows none by itself.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        room = GameScreen2.getInstance();
        int type = 0;
        while (UnitManager.lookup(type, 1) != kind) {
            type++;
        }
        new GameItem(type, room.getRoomSet()).use();
        steps("wait 500");
        return (GameState) MainGame.engine.getState();
    }

    /** Device steps: "tap X Y", "drag X1 Y1 X2 Y2 MS", "wait MS", "back", "shot NAME". */
    void steps(String... steps) throws Exception {
        Method step = Device.class.getDeclaredMethod("step", String.class, String.class);
        step.setAccessible(true);
        for (String s : steps) {
            String[] w = s.split(" ", 2);
            step.invoke(device, w[0], w.length > 1 ? w[1] : "");
        }
    }

    /** A field of a screen, as its draw shows it. */
    static int[] ints(Object screen, String name) throws Exception {
        return (int[]) field(screen, name);
    }

    static int num(Object screen, String name) throws Exception {
        return (Integer) field(screen, name);
    }

    static Object field(Object screen, String name) throws Exception {
        Field f = screen.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(screen);
    }
}
