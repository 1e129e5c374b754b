package unnamed;

/**
 * What the screens see of the game: switching screens through the command queue, looking screens
 * up, and the resource blocks the current screen needs.
 */
public final class ScreenHost {
    private final GameScreen game;
    private final ScreenCommandQueue queue;
    public final ResourceLoader loader;
    /** Resource blocks of the screen being entered, in the order asked for. */
    public final IntList layers = new IntList();
    public final MarkupParser textFormatter = new MarkupParser();
    public boolean compactMode;
    public boolean videoStarted;
    private int targetFps;
    private int quality;

    public ScreenHost(GameScreen game, ScreenCommandQueue queue, ResourceLoader loader) {
        this.game = game;
        this.queue = queue;
        this.loader = loader;
        this.compactMode = HudPanel.shown;
    }

    public final void setTargetFps(int fps) {
        this.targetFps = fps;
    }

    public final void setQuality(int quality) {
        this.quality = quality;
    }

    /**
     * Replaces the top screen; the first screen, on an empty stack with nothing queued, is pushed.
     */
    public final void setScreen(int id) {
        if (this.queue.stack.size() == 0 && !this.queue.hasPending()) {
            this.queue.push(id);
        } else {
            this.queue.replace(id);
        }
    }

    public final void showScreen(int id) {
        setScreen(id);
    }

    public final void pushScreen(int id) {
        this.queue.push(id);
    }

    /** Pops the top screen; popping the last one ends the game. */
    public final void closeScreen() {
        this.queue.pop();
    }

    public final AppState getScreen(int id) {
        return this.game.getScreen(id);
    }

    public final AppState getState() {
        return this.game.currentScreen();
    }

    /** Adds a block to the screen's list and marks every listed block as needed. */
    public final void addLayer(int block) {
        this.layers.add(block);
        this.loader.clearAllocated();
        for (int i = 0; i < this.layers.size(); i++) {
            this.loader.allocate(this.layers.get(i));
        }
    }

    public final void unload(int block) {
        this.loader.forceRelease(block);
    }
}
