package unnamed;

import midano.system.Graphics;

/**
 * Text label that can blink.
 */
public final class Label extends PaddedWidget {

    /** 0 = centered, 1 = left-aligned, 2 = right-aligned. */
    private int alignment;

    /**
     * Enables blinking in draw; setBlinking also restarts the timer.
     */
    private boolean blinking;

    /** Blink timer, advanced by 20 on each update(). */
    private int animTicks;

    private String text;

    /** Font index */
    private int fontId;

    /** ARGB text color */
    private int color;

    /**
     * Color starts white and alignment starts centered. Bounds stay unset until pack() runs.
     */
    public Label(String text, int fontId) {
        this.text = text;
        this.fontId = fontId;
        color = 0xffffffff;
    }

    /** Recompute bounds from the current text and font size. */
    @Override
    public final void pack() {
        // Height comes from the font baseline, not a measured text height.
        bounds[2] = Graphics.measureText(fontId, text);
        bounds[3] = Graphics.getFontBaseline(fontId);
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
     * While blinking, the text is hidden during every other 480 ticks.
     */
    @Override
    public final void draw(int offsetX, int offsetY) {
        if (!visible) return;
        // 480 / 20 = 24 update() calls per phase: visible for 24, hidden for 24. It starts
        // visible because setBlinking zeroes the timer.
        if (blinking && animTicks / 480 % 2 == 1) return;
        Graphics.setArgbColor(color);
        getAbsoluteBounds(this.scratch, offsetX, offsetY);
        if (alignment == 0) FriendsPanel.drawTextScaled(fontId, text, this.scratch, 0x8000, 0x8000, 0, 0);
        if (alignment == 1) FriendsPanel.drawTextAt(fontId, text, this.scratch, 0);
        if (alignment == 2) FriendsPanel.drawTextAt(fontId, text, this.scratch, 0x10000);
        // Restores white so later draws are not left in this label's color.
        Graphics.setArgbColor(0xffffffff);
    }

    public final void setBlinking(boolean f) {
        blinking = f;
        animTicks = 0;
    }

    @Override
    public final void update() {
        animTicks += 20;
    }

    public final String getText() {
        return text;
    }

    public final void alignLeft() {
        // Switches to left alignment; nothing in this class sets alignment 2 or back to 0.
        alignment = 1;
    }
}
