/*
 * Game state 11, which plays a video. setup launches it through VideoLauncher and marks the
 * engine's video as started. update polls until the launcher no longer reports it running, then
 * switches to screen 2 or 5 according to checkPremium. Analytics record the video start with that
 * flag and the return to the menu.
 */
package unnamed;

import midano.media.VideoLauncher;
import midano.system.Graphics;
import midano.system.StateStorage;

public final class ScreenController extends GameState {
    private boolean started;

    public ScreenController(ScreenHost context) {
        super(11, context);
    }

    /**
     * Screen 2 is chosen when checkPremium returns true, otherwise screen 5; the video menu event
     * is tracked in both cases.
     */
    private void reportStatus() {
        VideoLauncher.clearStarted();
        if (checkPremium()) {
            AnalyticsTracker.trackVideoMenu();
            ScreenHostRegistry.setScreen(2);
            return;
        }
        ScreenHostRegistry.setScreen(5);
        AnalyticsTracker.trackVideoMenu();
    }

    private static boolean checkPremium() {
        // True when StateStorage.readState succeeds for index 0 into a fresh stream; what was read
        // is discarded.
        return StateStorage.readState(0, new ByteStream());
    }

    @Override
    public final void onExit() {
    }

    @Override
    public final void onPointer(int state, int x, int y) {
    }

    @Override
    public final void setup() {
        VideoLauncher.launch();
        this.started = true;
        if (checkPremium()) {
            AnalyticsTracker.trackVideo(true);
        } else {
            AnalyticsTracker.trackVideo(false);
        }
        MainGame.engine.videoStarted = true;
    }

    @Override
    public final void onTouch(int action, int pointerIndex, int pointerValue) {
        if ("java_high_android".endsWith("_app") && action == 65) {
            reportStatus();
        }
    }

    @Override
    public final void update() {
        // started is set only in setup, so the exit runs only after a launch has begun and the
        // launcher no longer reports it running.
        if (this.started && !VideoLauncher.isStarted()) {
            reportStatus();
        }
    }

    @Override
    public final void draw() {
        Graphics.clearScreen(0);
        Graphics.setArgbColor(-1);
        if (!this.started) {
            Graphics.drawPixel(586, 0, 0);
        }
        int[] bounds = new int[]{0, 0, Graphics.getScreenWidth(), Graphics.getScreenHeight()};
        Graphics.setArgbColor(-16711936);
        if (this.started) {
            Graphics.clearScreen(0);
        }
        Graphics.setArgbColor(-1);
    }
}
