package midano.system;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.GameServer;
import unnamed.AppState;
import unnamed.GameScreen;

/**
 * Starts the game as the launcher would and plays the device: the activity stack, the GL thread
 * with a software GL (480x320), touches, the back key, the text input dialog, pause and resume,
 * one step a line from a script; it saves screenshots and writes a log.
 *
 * <p>Run: {@code mvn -q test-compile exec:exec@run -Dscript=FILE -Dout=DIR} (see README.md). The
 * device clock is Robolectric's: it moves FRAME_MS for each frame drawn, so a run is the same on a
 * fast or a slow machine. The game keeps time with System.currentTimeMillis() and nanoTime(); in
 * the classes of instrumentedPackages Robolectric reads them from that clock, so a test that plays
 * the device names the game's packages there as this class does. System.exit at the end of the
 * game ends the forked JVM of the run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi", shadows = {ShadowGLUtils.class, ShadowGameSurfaceView.class, ShadowResourceManager.class}, instrumentedPackages = {"midano.", "unnamed."})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
    static final int WIDTH = 480, HEIGHT = 320, FRAME_MS = 20;
    /** How long (real time) one frame may take before the device goes on without it. */
    static final long FRAME_TIMEOUT_MS = 20000;

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GLThread");
        t.setDaemon(true);
        return t;
    });
    private GLSurfaceView.Renderer renderer;
    /** The GL of the game activity's surface; null while the surface is gone (activity paused). */
    private SoftwareGL gl;
    private Future<?> frame;
    private Dialog dialog = new Dialog();
    private PrintWriter log;
    private File out;
    private long downTime, startTime;
    /** Whether the game runs: from its launch to the script's end. */
    private volatile boolean running;
    private volatile Throwable crash;
    private String screen = "";

    public static void main(String[] args) {
        System.setProperty("device.script", args[0]);
        System.setProperty("device.out", args.length > 1 ? args[1] : "target/run");
        Result result = new JUnitCore().run(Device.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        play(Files.readAllLines(new File(System.getProperty("device.script")).toPath()), new File(System.getProperty("device.out")));
    }

    /** Launches midano.system.Start and runs the steps; screenshots and log.txt go to out. */
    public void play(List<String> steps, File out) throws Exception {
        this.out = out;
        out.mkdirs();
        // The device's wall clock shows the time of day; from here it moves only frame by frame.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        startTime = SystemClock.uptimeMillis();
        log = new PrintWriter(new FileWriter(new File(out, "log.txt")), true);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (running) {
                log("the game ended the process (System.exit)");
            }
        }));
        // An exception that no code of the game catches ends the app, as on a device.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            log("the game crashed on " + t.getName() + ": " + e);
            crash = e;
        });
        startServer();
        foreground(true);
        // The launcher starts the app's MAIN/LAUNCHER activity from the manifest.
        Context app = RuntimeEnvironment.getApplication();
        media(app);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        launch.setClassName(app, app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        running = true;
        try {
            open(launch);
            for (String line : steps) {
                String[] w = line.trim().split("\\s+", 2);
                if (w[0].isEmpty() || w[0].startsWith("#")) {
                    continue;
                }
                if (stack.isEmpty()) {
                    log("the game has ended; steps left from: " + line.trim());
                    break;
                }
                log("> " + line.trim());
                step(w[0], w.length > 1 ? w[1] : "");
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            running = false;
            log.close();
        }
    }

    private void step(String op, String arg) throws Exception {
        String[] a = arg.split("\\s+");
        switch (op) {
            case "wait":
                ticks(Integer.parseInt(a[0]));
                break;
            case "tap":
                touch(MotionEvent.ACTION_DOWN, num(a[0]), num(a[1]));
                ticks(100);
                touch(MotionEvent.ACTION_UP, num(a[0]), num(a[1]));
                tick();
                break;
            case "drag":
                // One touch through the points X1 Y1 X2 Y2 [X3 Y3 ...] in order, each leg in an
                // equal share of MS.
                int legs = a.length / 2 - 1, n = Math.max(1, Integer.parseInt(a[a.length - 1]) / FRAME_MS / legs);
                touch(MotionEvent.ACTION_DOWN, num(a[0]), num(a[1]));
                for (int leg = 0; leg < legs; leg++) {
                    float x1 = num(a[2 * leg]), y1 = num(a[2 * leg + 1]), x2 = num(a[2 * leg + 2]), y2 = num(a[2 * leg + 3]);
                    for (int i = 1; i <= n; i++) {
                        tick();
                        touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / n, y1 + (y2 - y1) * i / n);
                    }
                }
                touch(MotionEvent.ACTION_UP, num(a[a.length - 3]), num(a[a.length - 2]));
                tick();
                break;
            case "back":
                // The key goes to the window in front: a dialog that is shown, else the activity.
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                    if (dialog.shown() != null) {
                        dialog.shown().dispatchKeyEvent(key);
                    } else {
                        top().dispatchKeyEvent(key);
                    }
                    tick();
                }
                break;
            case "type":
            case "cancel":
                AlertDialog shown = dialog.shown();
                if (shown == null) {
                    log("no dialog is shown");
                    break;
                }
                if (op.equals("type")) {
                    EditText field = editText(shown.getWindow().getDecorView());
                    field.setText(arg);
                }
                shown.getButton(op.equals("type") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                tick();
                break;
            case "pause":
                ActivityController<? extends Activity> top = stack.peek();
                top.pause();
                surface(top.get(), false);
                top.stop();
                foreground(false);
                log("paused " + name(top.get()));
                tick();
                break;
            case "resume":
                foreground(true);
                top = stack.peek();
                top.restart();
                top.resume();
                log("resumed " + name(top.get()));
                surface(top.get(), true);
                tick();
                break;
            case "shot":
                File png = new File(out, arg + ".png");
                if (gl != null) {
                    gl.save(png);
                    log("screenshot " + png.getPath() + " of " + name(top()));
                } else {
                    log("no screenshot: the game's surface is not shown (" + name(top()) + " on top)");
                }
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + op);
        }
    }

    private static float num(String s) {
        return Float.parseFloat(s);
    }

    /**
     * Starts the game-server stand-in (the network area's, in stubs/server) on this machine and
     * points the game's HTTPS at it, through its proxy port; stubs/hosts makes the game's hosts
     * this machine's.
     */
    private void startServer() {
        try {
            GameServer.log = request -> log("request " + request);
            GameServer server = GameServer.start(0);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
            log("game-server stand-in on 127.0.0.1:" + server.getPort());
        } catch (Exception e) {
            log("no game-server stand-in (the game runs offline): " + e);
        }
    }

    /**
     * The phone's media player plays the app's raw audio tracks (res/raw/*.wav), each as long as
     * its file; Robolectric's player knows no media by itself. The video is no such track: the
     * player cannot prepare it, as a phone cannot the placeholder. MediaPlayer.create names a raw
     * resource by its android.resource URI.
     */
    private static void media(Context app) throws Exception {
        for (File track : new File("res/raw").listFiles((dir, name) -> name.endsWith(".wav"))) {
            int id = app.getResources().getIdentifier(track.getName().replace(".wav", ""), "raw", app.getPackageName());
            try (AudioInputStream in = AudioSystem.getAudioInputStream(track)) {
                int ms = (int) (1000 * in.getFrameLength() / in.getFormat().getFrameRate());
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(ms, 0);
                // Robolectric's end event restarts a looping track, which schedules the next pass,
                // and its handler then schedules it once more, so the pending events would double at
                // each pass. Here the end of a looping pass drops any other pending event (such as
                // the one that the handler adds after create's prepare event when start follows)
                // and only sets the position back to 0 (the position is the offset plus the time
                // since start, so the offset becomes minus that time); the handler then schedules
                // the next pass, the player's one pending event.
                ShadowMediaPlayer.MediaEvent end = info.events.remove(ms);
                info.scheduleEventAtOffset(ms, (player, shadow) -> {
                    if (!player.isLooping()) {
                        end.run(player, shadow);
                        return;
                    }
                    shadow.getHandler().removeMessages(ShadowMediaPlayer.MEDIA_EVENT);
                    shadow.setCurrentPosition(0);
                    shadow.setCurrentPosition(-shadow.getCurrentPositionRaw());
                });
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id), info);
            }
        }
    }

    private Activity top() {
        return stack.peek().get();
    }

    private static String name(Activity a) {
        return a.getClass().getSimpleName();
    }

    void log(String s) {
        String line = String.format("%7d ms  %s", SystemClock.uptimeMillis() - startTime, s);
        System.out.println(line);
        if (log != null) {
            log.println(line);
        }
    }

    /** Runs for ms of device time, frame by frame. */
    private void ticks(int ms) throws Exception {
        long end = SystemClock.uptimeMillis() + ms;
        while (SystemClock.uptimeMillis() < end) {
            tick();
        }
    }

    /**
     * One frame time: the clock moves on FRAME_MS and the UI thread runs what is due, then the GL
     * thread draws one frame; then the activity stack and the dialogs follow what the app did.
     */
    private void tick() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
        if (gl != null) {
            if (frame == null || frame.isDone()) {
                SoftwareGL g = gl;
                frame = glThread.submit(() -> {
                    // The game draws only when its thread has a frame ready; till then a frame is empty.
                    long calls = g.calls();
                    while (g.calls() == calls) {
                        renderer.onDrawFrame(g.gl);
                        Thread.sleep(calls == g.calls() ? 1 : 0);
                    }
                    g.swap();
                    String screen = gameScreen();
                    if (!screen.equals(this.screen)) {
                        this.screen = screen;
                        log("game screen on top: " + screen);
                    }
                    return null;
                });
            }
            try {
                frame.get(FRAME_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                log("a frame is still drawing after " + FRAME_TIMEOUT_MS + " ms; the clock goes on");
            } catch (ExecutionException e) {
                log("the game crashed on GLThread: " + e.getCause());
                crash = e.getCause();
            }
        }
        if (crash != null) {
            throw new AssertionError("the game crashed", crash);
        }
        shadowOf(Looper.getMainLooper()).idle();
        follow();
        dialog.check();
    }

    /** The class of the game's screen on top of its stack, read on the GL thread. */
    private static String gameScreen() {
        AppState screen = ((GameScreen) Defaults.game).currentScreen();
        return screen == null ? "none" : screen.getClass().getSimpleName();
    }

    /** The activity stack: starts what the top activity started, and closes what finished. */
    private void follow() throws Exception {
        Activity top = top();
        Intent next = shadowOf(top).getNextStartedActivity();
        if (next != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(top.getPackageName())) {
                open(next);
            } else {
                log("started outside the app (not shown): " + next);
            }
        } else if (top.isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            log(name(top) + " finished");
            done.pause();
            surface(done.get(), false);
            if (!stack.isEmpty()) {
                ActivityController<? extends Activity> back = stack.peek();
                back.restart();
                back.resume();
                log(name(back.get()) + " on top");
                surface(back.get(), true);
            }
            done.stop();
            done.destroy();
        }
    }

    /** Starts an activity of the app on top of the stack, as Android would. */
    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) {
            below.pause();
            surface(below.get(), false);
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
        stack.push(c);
        c.setup();
        log(name(c.get()) + " on top");
        surface(c.get(), true);
        if (below != null) {
            below.stop();
        }
    }

    /**
     * Creates (shown) or drops (hidden) the surfaces of an activity's views: the GL view gets a
     * new GL context, as after a pause on a device, and the renderer is told on the GL thread.
     */
    private void surface(Activity a, boolean shown) throws Exception {
        View root = a.getWindow().getDecorView();
        GLSurfaceView glView = find(root, GLSurfaceView.class);
        if (glView != null) {
            if (!shown) {
                gl = null;
                if (frame != null && !frame.isDone()) {
                    log("the surface goes while a frame is still drawing");
                }
                return;
            }
            renderer = ((ShadowGameSurfaceView) Shadow.extract(glView)).renderer;
            SoftwareGL g = new SoftwareGL(WIDTH, HEIGHT);
            glThread.submit(() -> {
                renderer.onSurfaceCreated(g.gl, null);
                renderer.onSurfaceChanged(g.gl, WIDTH, HEIGHT);
                return null;
            }).get(FRAME_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            gl = g;
            frame = null;
        } else {
            SurfaceView view = find(root, SurfaceView.class);
            if (view != null && shown) {
                SurfaceHolder holder = view.getHolder();
                for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                    cb.surfaceCreated(holder);
                    cb.surfaceChanged(holder, PixelFormat.RGBX_8888, WIDTH, HEIGHT);
                }
            }
        }
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static EditText editText(View root) {
        return find(root, EditText.class);
    }

    /** A touch on the top activity's window, from 480x320 game coordinates. */
    private void touch(int action, float x, float y) {
        Activity a = top();
        View root = a.getWindow().getDecorView();
        float sx = root.getWidth() / (float) WIDTH, sy = root.getHeight() / (float) HEIGHT;
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent e = MotionEvent.obtain(downTime, now, action, x * sx, y * sy, 0);
        a.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The app's process in front (shown) or not, as ActivityManager reports it. */
    private void foreground(boolean front) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        p.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    /** Logs each dialog that the app shows. */
    private final class Dialog {
        private android.app.Dialog last;

        AlertDialog shown() {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
        }

        void check() {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d != last && d.isShowing()) {
                last = d;
                String title = d instanceof AlertDialog ? String.valueOf(((ShadowAlertDialog) Shadow.extract(d)).getTitle()) : "";
                EditText field = editText(d.getWindow().getDecorView());
                log("dialog shown: \"" + title + "\"" + (field != null ? " with a text field \"" + field.getText() + "\" (hint \"" + field.getHint() + "\")" : ""));
            }
        }
    }
}
