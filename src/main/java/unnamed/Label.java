package unnamed;

import midano.system.Graphics;

/**
 * Text label that can blink.
 */
public final class Label extends PaddedWidget {

    /** 0 = centered, 1 = left-aligned, 2 = right-aligned. */
    private int state;

    /**
     * Enables blinking in draw; setPressed also restarts the timer.
     */
    private boolean pressed;

    /** Blink timer, advanced by 20 on each update(). */
    private int animTicks;

    private String text;

    /** Font index */
    private int textId;

    /** ARGB text color */
    private int color;

    /**
     * Color starts white and alignment starts centered. Bounds stay unset until pack() runs.
     */
    public Label(String text, int fontSize) {
        this.text = text;
        this.textId = fontSize;
        color = 0xffffffff;
    }

    /** Recompute bounds from the current text and font size. */
    @Override
    public final void pack() {
        // Height comes from the font baseline, not a measured text height.
        bounds[2] = Graphics.measureText(textId, text);
        bounds[3] = Graphics.getFontBaseline(textId);
    }

    /**
     * ARGB text color.
     *
     * @param color e.g. 0xffffffff for white
     */
    public final void setColor(int color) {
        this.color = color;
    }

    public final void setText(String t) {
        text = t;
    }

    /**
     * While pressed, the text is hidden during every other 480 ticks.
     */
    @Override
    public final void draw(int offsetX, int offsetY) {
        if (!visible) return;
        // 480 / 20 = 24 update() calls per phase: visible for 24, hidden for 24. It starts
        // visible because setPressed zeroes the timer.
        if (pressed && animTicks / 480 % 2 == 1) return;
        Graphics.setArgbColor(color);
        getAbsoluteBounds(this.scratch, offsetX, offsetY);
        if (state == 0) FriendsPanel.drawTextScaled(textId, text, this.scratch, 0x8000, 0x8000, 0, 0);
        if (state == 1) FriendsPanel.drawTextAt(textId, text, this.scratch, 0);
        if (state == 2) FriendsPanel.drawTextAt(textId, text, this.scratch, 0x10000);
        // Restores white so later draws are not left in this label's color.
        Graphics.setArgbColor(0xffffffff);
    }

    public final void setPressed(boolean f) {
        pressed = f;
        animTicks = 0;
    }

    @Override
    public final void update() {
        animTicks += 20;
    }

    public final String getText() {
        return text;
    }

    public final void markActivated() {
        // Switches to left alignment; nothing in this class sets state to 2 or back to 0.
        state = 1;
    }
}
