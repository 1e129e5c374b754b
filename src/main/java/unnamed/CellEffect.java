package unnamed;

import midano.system.Graphics;

/**
 * One moving image of the Collect board, in three kinds:
 * (cell, slot, 0, 0) a collected cell flies into its slot in the column on the left;
 * (cell, -1, dx, dy) a cell is thrown off the board along (dx, dy);
 * (-1, slot, 0, delay) a slot's item drops into the lock icon after delay ms, when a combo is paid.
 * The image is read at once, because the caller draws the cell anew right after.
 */
public final class CellEffect {
    /** Centre of slot 0 and the gap to the next, as BoardScreen draws the slots. */
    private static final int SLOT_X = 44, SLOT_Y = 38, SLOT_GAP = 47;
    private int imageId;
    private int startX, startY;
    private int targetX, targetY;
    /** Throw speed in px per 20 ms step; both 0 for a flight to a target. */
    private int speedX, speedY;
    private int delay;
    private int duration;
    private int age;

    public CellEffect(int cell, int slot, int dx, int dy, int[] cellTypes, int[] slotTypes) {
        if (cell >= 0) {
            imageId = BoardScreen.cellSpriteIds[cellTypes[cell]];
            startX = BoardScreen.cellScreenPos(cell, 0);
            startY = BoardScreen.cellScreenPos(cell, 1);
        } else {
            imageId = BoardScreen.cellSpriteIds[slotTypes[slot]];
            startX = SLOT_X;
            startY = SLOT_Y + slot * SLOT_GAP;
        }
        if (slot < 0) {
            int length = Math.max(1, (int) Math.sqrt(dx * dx + dy * dy));
            speedX = dx * 16 / length;
            speedY = dy * 16 / length;
            duration = 400;
        } else if (cell >= 0) {
            // The slot shows its own icon once its 250 ms cooldown is over.
            targetX = SLOT_X;
            targetY = SLOT_Y + slot * SLOT_GAP;
            duration = 250;
        } else {
            targetX = 43;
            targetY = ScreenLayout.panelLeftEdge() + 285;
            delay = dy;
            duration = 200;
        }
    }

    /** One 20 ms step; false once the effect is over. */
    public final boolean update() {
        age += 20;
        return age < delay + duration;
    }

    public final void draw() {
        int t = MathUtil.clamp(age - delay, 0, duration);
        int x;
        int y;
        int alpha = 255;
        if (speedX != 0 || speedY != 0) {
            x = startX + speedX * t / 20;
            y = startY + speedY * t / 20;
            alpha = 255 - t * 255 / duration;
        } else {
            x = startX + (targetX - startX) * t / duration;
            y = startY + (targetY - startY) * t / duration;
        }
        Graphics.setArgbColor(-1);
        Graphics.setAlpha(alpha);
        Graphics.drawImage(imageId, x - Graphics.getBitmapWidth(imageId) / 2, y - Graphics.getBitmapHeight(imageId) / 2);
        Graphics.setArgbColor(-1);
    }
}
