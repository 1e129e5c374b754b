package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import android.app.Dialog;

import midano.system.Defaults;
import midano.system.Device;
import midano.system.ShadowGLUtils;
import midano.system.ShadowGameSurfaceView;
import midano.system.ShadowResourceManager;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the game on the device stand-in as the launcher would, makes a pet (name "Rex") in the
 * pet editor and goes on to the main room (screen 2); then plays further device steps. Each step
 * of the way waits for the state the game keeps (the activity and the screen on top, the input
 * dialog), not for a time, so a slow machine takes more frames but the same path. The game is one
 * per JVM (MainGame is a static), so each test class runs in a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi", shadows = {ShadowGLUtils.class, ShadowGameSurfaceView.class, ShadowResourceManager.class}, instrumentedPackages = {"midano.", "unnamed."})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class RoomRun {
    /** Device time that a state may take to come. */
    private static final int TIMEOUT_MS = 60000;
    private Device device;

    /** The room after the pet is made, and the steps given. */
    RoomScreen start(String... steps) throws Exception {
        device = new Device();
        File out = new File("target/room/" + getClass().getSimpleName());
        device.play(Collections.emptyList(), out);
        // The device's log goes on for the steps after the launch.
        Field log = Device.class.getDeclaredField("log");
        log.setAccessible(true);
        log.set(device, new PrintWriter(new FileWriter(new File(out, "log.txt"), true), true));
        // The intro video ends by itself (the stand-in player cannot play it); the pet editor
        // loads, and its name field (widget 69) at the top opens the input dialog.
        loaded(PetEditScreen.class);
        steps("tap 319 38");
        until("the name dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing();
        });
        steps("type Rex", "tap 400 282");
        loaded(RoomScreen.class);
        steps(steps);
        return RoomScreen.getInstance();
    }

    /** Further device steps in the same run ("tap X Y", "wait MS", "back", "shot NAME", ...). */
    void steps(String... steps) throws Exception {
        Method step = Device.class.getDeclaredMethod("step", String.class, String.class);
        step.setAccessible(true);
        Method log = Device.class.getDeclaredMethod("log", String.class);
        log.setAccessible(true);
        for (String s : steps) {
            if (!s.equals("wait 1")) {
                log.invoke(device, "> " + s);
            }
            String[] w = s.split(" ", 2);
            step.invoke(device, w[0], w.length > 1 ? w[1] : "");
        }
    }

    /** Runs the device frame by frame until the game is in the state; fails after TIMEOUT_MS. */
    void until(String what, BooleanSupplier state) throws Exception {
        for (long end = android.os.SystemClock.uptimeMillis() + TIMEOUT_MS; !state.getAsBoolean(); ) {
            if (android.os.SystemClock.uptimeMillis() > end) {
                throw new AssertionError("not reached in " + TIMEOUT_MS + " ms: " + what);
            }
            steps("wait 1");
        }
    }

    /** Until the screen is on top of the game's stack, its resources loaded and restart() run. */
    void loaded(Class<? extends AppState> screen) throws Exception {
        GameScreen game = (GameScreen) Defaults.game;
        Field playing = GameScreen.class.getDeclaredField("playing");
        playing.setAccessible(true);
        until(screen.getSimpleName() + " loaded", () -> {
            try {
                return game.commandQueue != null && screen.isInstance(game.currentScreen()) && !game.commandQueue.hasPending() && !playing.getBoolean(game);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Another player's phone: a request of its own to the same server. */
    static JsonObject otherPhone(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://hotel-fi.example/mobilepets/" + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("ISO-8859-1"));
            }
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            in.transferTo(text);
        }
        return new JsonObject(text.toString("ISO-8859-1"));
    }

    /**
     * Another account with a saved pet (the save request's body given), and the room's player
     * connected; returns the other account's token once the room has saved its pet on its own.
     */
    String friend(String pet) throws Exception {
        String token = otherPhone("connect?device_id=ANDR_other&c=0", "email=bob%40mail.example&password=pw&c2=0").getString("authtoken");
        otherPhone("save?token=" + token + "&device_id=ANDR_other&c=0", pet);
        PetSessionManager session = PetSessionManager.getInstance();
        session.setServerConfig((ConnectionInfo) HotelRegistry.instance.lookup(0));
        session.login("ann@mail.example", "secret");
        until("the connect answer", session::hasAuthToken);
        until("the pet saved", () -> {
            try {
                return otherPhone("getfriends?token=" + token + "&device_id=ANDR_other&c=0", null).getArray("friends").size() > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return token;
    }

    /** Taps the middle of an item as the camera shows it now. */
    void tap(GameItem item) throws Exception {
        int[] b = new int[4];
        item.computeBounds(b, RoomScreen.camera);
        steps("tap " + (b[0] + b[2] / 2) + " " + (b[1] + b[3] / 2));
    }
}
