package unnamed;

/**
 * The layout for screens between 1.5 and 2 times 480x320: MainGame shows it at start, and the
 * ScreenHost made after that runs in compact mode.
 */
public final class HudPanel {
    static boolean shown;

    public static void show() {
        shown = true;
    }
}
