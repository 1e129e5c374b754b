package unnamed;

import midano.system.Graphics;

/**
 * The minigames' announcement (CodeBreakScreen's DialogBox): markup text, e.g.
 * "{ac}title{n}score", in a frame centred on the screen. It shows for SHOW_TIME after show() and
 * fades out over the last 250 ms; the end-of-round box must outlast the 2 s after which the games
 * submit their score.
 */
public final class MessageBox {
    private static final int SHOW_TIME = 2500;
    private GridLayout frame = GridLayout.create(658);
    private TextLayout text;
    private int timeLeft;

    public final void show(String markup) {
        text = new TextLayout();
        text.setScale(1);
        new MarkupParser().parse(text, markup);
        text.layout(Graphics.getScreenWidth() * 2 / 3, true);
        timeLeft = SHOW_TIME;
    }

    /** One 20 ms step. */
    public final void update() {
        if (timeLeft > 0) {
            timeLeft -= 20;
        }
    }

    public final void draw() {
        if (timeLeft <= 0) {
            return;
        }
        int w = text.getWidth();
        int h = text.getHeight();
        int x = (Graphics.getScreenWidth() - w) / 2;
        int y = (Graphics.getScreenHeight() - h) / 2;
        Graphics.setArgbColor(-1);
        Graphics.setAlpha(MathUtil.min(255, timeLeft * 255 / 250));
        frame.draw(x - 16, y - 12, w + 32, h + 24);
        text.appendSpan(x, y);
        Graphics.setArgbColor(-1);
    }
}
