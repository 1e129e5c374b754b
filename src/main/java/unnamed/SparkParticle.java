package unnamed;

import midano.system.Graphics;

/**
 * A group of sparks that bursts from a room position (room pixels) to its spread point, then flies
 * to the level icon on the HUD, where it expires. It runs in the room's window manager (layer 0);
 * the room passes the camera shift from room pixels to the screen through moveBy on every update.
 */
public final class SparkParticle implements StepCursor {
    /** Ticks of 20 ms for the burst and for the flight. */
    private static final int BURST = 10;
    private static final int FLIGHT = 30;
    private int kind;
    private int originX;
    private int originY;
    private int spreadX;
    private int spreadY;
    private int shiftX;
    private int shiftY;
    private int ticks;
    /** Screen position when the flight began. */
    private int flightX;
    private int flightY;

    /** The count and the target (a currency type or a slot) do not change how the sparks look. */
    public SparkParticle(int kind, int count, int target, int originX, int originY, int spreadX, int spreadY, GameScreen2 emitter) {
        this.kind = kind;
        this.originX = originX;
        this.originY = originY;
        this.spreadX = spreadX;
        this.spreadY = spreadY;
        emitter.getWindowManager().add(this);
    }

    public final boolean isExpired() {
        return ticks >= BURST + FLIGHT;
    }

    /** True when the sparks are within distance of (x, y) on screen. */
    public final boolean matches(int x, int y, int distance) {
        int dx = x - screenX();
        int dy = y - screenY();
        return dx * dx + dy * dy <= distance * distance;
    }

    public final void moveBy(int dx, int dy) {
        shiftX = dx;
        shiftY = dy;
    }

    private int screenX() {
        if (ticks < BURST) {
            return originX + (spreadX - originX) * ticks / BURST + shiftX;
        }
        return flightX + (GameScreen2.panelX + Graphics.getBitmapWidth(622) / 2 - flightX) * (ticks - BURST) / FLIGHT;
    }

    private int screenY() {
        if (ticks < BURST) {
            return originY + (spreadY - originY) * ticks / BURST + shiftY;
        }
        return flightY + (GameScreen2.panelY + Graphics.getBitmapHeight(622) / 2 - flightY) * (ticks - BURST) / FLIGHT;
    }

    @Override
    public final boolean isDone() {
        return !isExpired();
    }

    @Override
    public final void reset() {
        if (ticks == BURST - 1) {
            flightX = spreadX + shiftX;
            flightY = spreadY + shiftY;
        }
        ticks++;
    }

    @Override
    public final void next() {
        int image = 1109 + kind;
        Graphics.drawPixel(image, screenX() - Graphics.getBitmapWidth(image) / 2, screenY() - Graphics.getBitmapHeight(image) / 2);
    }

    @Override
    public final void commit() {
    }

    @Override
    public final int size() {
        return 0;
    }
}
