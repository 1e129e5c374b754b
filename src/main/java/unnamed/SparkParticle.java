package unnamed;

import midano.system.Graphics;

/**
 * A group of sparks carrying an amount to the room's HUD: kind 0 is XP for stat slot, 1 coins
 * and 2 gold. It bursts out from the origin to its start point, then flies to the kind's counter
 * and credits the amount on arrival. It runs as an item of the room's window manager (layer 1,
 * over the panels); SparkEffect drops it once expired.
 */
public final class SparkParticle implements StepCursor {
    private static final int[] IMAGES = {622, 673, 667};
    private static final int BURST = 300, FLIGHT = 600;
    private int kind;
    private int count;
    private int slot;
    private float originX, originY, startX, startY;
    private float x, y;
    private RoomScreen emitter;
    private int age;
    private boolean expired;
    private boolean anchored;
    private int anchorX, anchorY;

    public SparkParticle(int kind, int count, int slot, int ox, int oy, int startX, int startY, RoomScreen emitter) {
        this.kind = kind;
        this.count = count;
        this.slot = slot;
        this.originX = this.x = ox;
        this.originY = this.y = oy;
        this.startX = startX;
        this.startY = startY;
        this.emitter = emitter;
        emitter.getWindowManager().add(this);
    }

    public final boolean isExpired() {
        return expired;
    }

    public final boolean matches(int px, int py, int distance) {
        return (x - px) * (x - px) + (y - py) * (y - py) <= distance * distance;
    }

    /**
     * (dx, dy) is the screen position of a fixed room point; while the sparks are still bursting
     * out in the room they follow its change, i.e. the camera's scroll.
     */
    public final void moveBy(int dx, int dy) {
        if (anchored && age < BURST) {
            originX += dx - anchorX;
            originY += dy - anchorY;
            startX += dx - anchorX;
            startY += dy - anchorY;
        }
        anchored = true;
        anchorX = dx;
        anchorY = dy;
    }

    private int targetX() {
        return kind == 0 ? RoomScreen.panelX + Graphics.getBitmapWidth(622) / 2 : Graphics.getScreenWidth() - (kind == 1 ? 90 : 30);
    }

    private int targetY() {
        return kind == 0 ? RoomScreen.panelY + Graphics.getBitmapHeight(622) / 2 : ScreenLayout.panelLeftEdge() + 18;
    }

    /** One 20 ms step. */
    @Override
    public final void reset() {
        age += 20;
        if (age <= BURST) {
            float f = 1.0F - (1.0F - age / (float) BURST) * (1.0F - age / (float) BURST);
            x = originX + (startX - originX) * f;
            y = originY + (startY - originY) * f;
        } else {
            float f = (age - BURST) / (float) FLIGHT;
            f = f * f;
            x = startX + (targetX() - startX) * f;
            y = startY + (targetY() - startY) * f;
        }
        if (age >= BURST + FLIGHT && !expired) {
            expired = true;
            credit();
        }
    }

    private void credit() {
        if (kind == 0) {
            Pet pet = emitter.getCurrencyState();
            pet.setAmount(slot, pet.getAmount(slot) + count);
        } else if (kind == 1) {
            emitter.getAccountState().setCoins(emitter.getAccountState().getCoins() + count);
        } else {
            emitter.getAccountState().setGold(emitter.getAccountState().getGold() + count);
        }
    }

    @Override
    public final void next() {
        int image = IMAGES[kind];
        Graphics.setArgbColor(-1);
        Graphics.drawImage(image, (int) x - Graphics.getBitmapWidth(image) / 2, (int) y - Graphics.getBitmapHeight(image) / 2);
    }

    @Override
    public final boolean isDone() {
        return !expired;
    }

    @Override
    public final void commit() {
    }

    @Override
    public final int size() {
        return 1;
    }
}
