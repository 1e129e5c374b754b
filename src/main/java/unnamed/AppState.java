package unnamed;

/**
 * A screen as GameScreen drives it: entered when it becomes the top of the stack, left before any
 * queued command is applied, updated in fixed 20 ms steps, handed the queued input events and
 * painted once a frame.
 */
public abstract class AppState {
    public final int id;

    public AppState(int id) {
        this.id = id;
    }

    public abstract void enter();

    public abstract void leave();

    public abstract void update();

    public abstract void handleEvent(int ev);

    public abstract void render();

    /**
     * Runs after the queued commands are applied and the resources the screen asked for are
     * loaded.
     */
    public void restart() {
    }
}
