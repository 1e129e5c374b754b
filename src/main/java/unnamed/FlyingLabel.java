/*
 * A short-lived label that moves an icon, a text or both in a straight line from a start point to
 * an end point. Each reset() call advances its clock by 20 ms and clears alive once the duration
 * is reached (1000 ms unless setDuration changes it). next() draws the label at the position for
 * the current elapsed time. isDone() reports alive, so it is true while the label is still
 * running.
 */
package unnamed;

import midano.system.Graphics;

public final class FlyingLabel implements StepCursor {
    private boolean centered;
    private boolean alive;
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    private int iconId;
    private String text;
    private int state;
    private long elapsed;
    private long duration;
    private int fontId;
    private int textColor;

    public FlyingLabel() {
        super();
    }

    public FlyingLabel(int iconId, String text, int startX, int startY, int endX, int endY) {
        super();
        this.centered = false;
        this.alive = true;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.iconId = iconId;
        this.text = text;
        this.state = 0;
        this.elapsed = 0;
        this.duration = 1000;
        this.fontId = 1;
        this.textColor = 16777215;
    }

    /**
     * Starts above the given pet: the icon is centred on the pet's tile x and raised 40 pixels,
     * then shifted by camera.toScreenX(-8) and camera.toScreenY(-16).
     */
    public FlyingLabel(int iconId, String text, Pet origin, int endX, int endY) {
        super();
        this.centered = false;
        this.alive = true;
        this.startX = origin.getTileX() - Graphics.getBitmapWidth(iconId) / 2 + RoomScreen.camera.toScreenX(-8f);
        this.startY = origin.getTileY() - 40 + RoomScreen.camera.toScreenY(-16f);
        this.endX = endX;
        this.endY = endY;
        this.iconId = iconId;
        this.text = text;
        this.state = 0;
        this.elapsed = 0;
        this.duration = 1000;
        this.fontId = 1;
        this.textColor = 16777215;
    }

    /**
     * Text-only form: no icon, font 2 and the given text color.
     */
    public FlyingLabel(String text, int startX, int startY, int endX, int endY, int color) {
        super();
        this.centered = false;
        this.alive = true;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.iconId = 0;
        this.text = text;
        this.state = 0;
        this.elapsed = 0;
        this.duration = 1000;
        this.fontId = 2;
        this.textColor = color;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public final boolean isDone() {
        return this.alive;
    }

    @Override
    public final void reset() {
        this.elapsed += 20;
        if(this.elapsed >= this.duration) {
            this.alive = false;
        }
    }

    @Override
    public final void next() {
        int startX = this.startX;
        float elapsed = ((float)this.elapsed);
        float duration = ((float)this.duration);
        // Linear interpolation: with startX 10, endX 110, elapsed 500 and duration 1000, x is 0.5
        // * 100 + 10 = 60.
        int offsetX = ((int)(elapsed / duration * ((float)(this.endX - this.startX)))) + startX;
        int startY = this.startY;
        elapsed = ((float)this.elapsed);
        duration = ((float)this.duration);
        int offsetY = ((int)(elapsed / duration * ((float)(this.endY - this.startY)))) + startY;
        if(this.iconId > 0) {
            if(this.centered) {
                Graphics.drawPixel(this.iconId, offsetX - (Graphics.getBitmapWidth(this.iconId) >> 1), offsetY
                        - (Graphics.getBitmapHeight(this.iconId) >> 1));
            }
            else {
                Graphics.drawPixel(this.iconId, offsetX, offsetY);
            }
        }

        if(this.text != null) {
            if(this.iconId > 0) {
                // With an icon, the text moves below the icon and is centred on the icon's width,
                // measured from offsetX.
                offsetX += Graphics.getBitmapWidth(this.iconId) / 2 - Graphics.measureText(this.fontId, this.text) / 2;
                offsetY += Graphics.getBitmapHeight(this.iconId);
            }

            Graphics.setOpaqueColor(this.textColor);
            Graphics.drawTextLine(this.fontId, this.text, offsetX, offsetY);
            // Restores the opaque color to 16777215 so that later drawing does not keep the
            // label's color.
            Graphics.setOpaqueColor(16777215);
        }
    }

    @Override
    public final int size() {
        return this.state;
    }

    @Override
    public final void commit() {
    }

    public final void centerIcon() {
        this.centered = true;
    }

    /**
     * Sets the value that size() reports; nothing else in this class reads it.
     */
    public final void markDone() {
        this.state = 1;
    }
}
