package unnamed;

import midano.system.Graphics;

/**
 * A stat row on the pet card: the frame image, the bonus fill (the bar image tinted in the stat's
 * colour) under the own fill (the bar image), both cut at their percentage, and the value and
 * level as text. Style 3 marks a stat at its cap: the text is drawn in the stat's colour.
 */
public final class StatBar extends PaddedWidget {
    private int barImage;
    private int frameImage;
    private int color;
    private int progress;
    private int bonusProgress;
    /** -1 leaves the value blank. */
    private int value = -1;
    private int level;
    private int style = 1;

    public StatBar(int barImage, int frameImage, int color) {
        this.barImage = barImage;
        this.frameImage = frameImage;
        this.color = color;
    }

    public final void setProgress(int percent) {
        progress = percent;
    }

    public final void setBonusProgress(int percent) {
        bonusProgress = percent;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void setStyle(int style) {
        this.style = style;
    }

    @Override
    public final void pack() {
        bounds[2] = Graphics.getBitmapWidth(frameImage) + getHorizontalPadding();
        bounds[3] = Graphics.getBitmapHeight(frameImage) + getVerticalPadding();
    }

    @Override
    public final void draw(int x, int y) {
        if (!isPropagating()) {
            return;
        }
        int[] box = new int[4];
        getAbsoluteBounds(box, x, y);
        applyPadding(box);
        FriendsPanel.drawImageAt(frameImage, box);
        int[] clip = new int[4];
        ClipStack.getClipRect(clip);
        int barWidth = Graphics.getBitmapWidth(barImage);
        int barX = box[0] + (box[2] - barWidth) / 2;
        Graphics.setArgbColor(color);
        Graphics.setClip(barX, box[1], barWidth * MathUtil.max(0, bonusProgress) / 100, box[3]);
        FriendsPanel.drawImageAt(barImage, box);
        Graphics.setArgbColor(-1);
        Graphics.setClip(barX, box[1], barWidth * MathUtil.max(0, progress) / 100, box[3]);
        FriendsPanel.drawImageAt(barImage, box);
        ClipStack.setClip(clip);
        Graphics.setArgbColor(style == 3 ? color : 0xff000000);
        if (value != -1) {
            FriendsPanel.drawTextScaled(3, "" + value, box, 32768, 32768, 0, 0);
        }
        FriendsPanel.drawTextAt(3, "" + level, box, 65536 - 4096);
        Graphics.setArgbColor(-1);
    }
}
