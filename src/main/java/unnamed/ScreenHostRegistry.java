package unnamed;

/**
 * Screen switching for the screens that don't hold the ScreenHost: all of it goes to
 * MainGame.engine.
 */
public final class ScreenHostRegistry {
    public static AppState getScreen(int id) {
        return MainGame.engine.getScreen(id);
    }

    public static void setScreen(int id) {
        MainGame.engine.setScreen(id);
    }

    public static void popScreen() {
        MainGame.engine.closeScreen();
    }
}
