package unnamed;

import midano.media.VideoPlayer;
import midano.system.Screen;
import midano.system.Storage;

public final class ScreenController extends GameState {
    private boolean started;

    public ScreenController(ScreenHost context) {
        super(11, context);
    }

    private void reportStatus() {
        VideoPlayer.clearStarted();
        // Premium goes to menu 2 and everyone else to menu 5; the analytics call is made either
        // way.
        if (checkPremium()) {
            AnalyticsTracker.trackVideoMenu();
            ScreenHostRegistry.setScreen(2);
            return;
        }
        ScreenHostRegistry.setScreen(5);
        AnalyticsTracker.trackVideoMenu();
    }

    private static boolean checkPremium() {
        // A new ByteStream is passed to readState on each call and discarded afterwards.
        return Storage.readState(0, new ByteStream());
    }

    @Override
    public final void onExit() {
    }

    @Override
    public final void onPointer(int state, int x, int y) {
    }

    @Override
    public final void setup() {
        // started is set only after launch, so update starts watching the player only once the
        // video has been launched.
        VideoPlayer.launch();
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
        // Leaves the screen once the launched video no longer reports itself as started.
        if (this.started && !VideoPlayer.isStarted()) {
            reportStatus();
        }
    }

    @Override
    public final void draw() {
        Screen.clear(0);
        Screen.setColor(-1);
        if (!this.started) {
            Screen.drawImage(586, 0, 0);
        }
        int[] bounds = new int[]{0, 0, Screen.getWidth(), Screen.getHeight()};
        Screen.setColor(-16711936);
        if (this.started) {
            Screen.clear(0);
        }
        Screen.setColor(-1);
    }
}
