/*
 * Shows a popup of marked-up text in a nine-slice frame with a pointer image, and acts as a
 * StepCursor. reset advances it each frame and next renders it. isDone reports the alive flag,
 * which stays true until the tooltip has finished leaving. A static tooltip sits at
 * screenX/currentY and, once its duration is over, moves up one pixel per reset until it is off
 * the top. A followsCursor tooltip instead eases currentY toward targetY and anchors above the
 * on-screen position of the room screen's currency state. Tooltips are linked through
 * previous/next, and commit unlinks one from the popup manager's list.
 */
package unnamed;

import midano.system.Graphics;
import midano.system.SystemBase;
import midano.system.SystemUtils;

/**
 * Tooltip popup with a text layout and a framed background.
 * Either stays at a fixed position and scrolls away when its time
 * is up, or tracks the pointer target on screen.
 */
public class Tooltip implements StepCursor {
    private static int leftMargin = 50;
    private static int rightMargin = 10;
    private static int padding = 10;
    private static int innerPadding = 5;
    protected String text;
    /** Left X in screen coordinates. */
    public int screenX;
    /** Target Y for smooth vertical tracking. */
    public int targetY;
    protected int anchorOffset;
    protected int targetX;
    protected boolean alive;
    protected int state;
    protected int duration;
    protected int textColor;
    protected GridLayout background;
    protected TextLayout textBox;
    protected long startTime;
    public Tooltip previous;
    public Tooltip next;
    private int arrowOffset;
    protected boolean useTargetX = false;
    public boolean showArrow = true;
    public int currentY;
    protected boolean followsCursor;
    private float scale;

    public Tooltip() {
    }

    /**
     * Creates a static tooltip at the given screen position.
     */
    public Tooltip(String text, int screenX, int currentY) {
        initialize(text, screenX, currentY, ScreenLayout.widthOf(1024));
    }

    /**
     * Creates a static tooltip whose text wraps at the given width.
     */
    public Tooltip(String text, int screenX, int currentY, int width) {
        initialize(text, screenX, currentY, width);
    }

    /**
     * Creates a tooltip placed above the given pet that tracks the pointer target.
     */
    public Tooltip(String text, Pet pet) {
        // Centres the text horizontally on the pet's tile and places it 40 pixels above. The width
        // is measured with font 3, matching the text box scale set in initialize.
        initialize(text, pet.getTileX() - Graphics.measureText(3, text) / 2 + RoomScreen.camera.toScreenX(-8.0f), (pet.getTileY() - 40) + RoomScreen.camera.toScreenY(-16.0f), 320);
        // In tracking mode currentY becomes an offset from the anchor point, not a screen
        // coordinate.
        this.currentY = 0;
        followsCursor = true;
        // Random fraction in [0.3, 0.7) that decides how far left of the anchor the box sits.
        scale = (SystemBase.random.nextFloat() * 0.4f) + 0.3f;
    }

    protected void initialize(String text, int screenX, int currentY, int width) {
        this.state = 0;
        this.textColor = 16777215;
        this.screenX = screenX;
        this.currentY = currentY;
        if (this.screenX < 60) {
            this.screenX = 60;
        }
        MarkupParser markupParser = new MarkupParser();
        this.textBox = new TextLayout();
        this.textBox.setScale(3);
        this.textBox.setOffset(-16777216);
        markupParser.parse(this.textBox, text);
        this.textBox.layout(width, true);
        // The right-edge clamp runs after the left minimum of 60, so on narrow screens it takes
        // priority.
        if (this.screenX + this.textBox.getWidth() + 15 > Graphics.getScreenWidth()) {
            this.screenX = (Graphics.getScreenWidth() - this.textBox.getWidth()) - 15;
        }
        this.text = text;
        this.alive = true;
        this.background = GridLayout.create(876);
        // The pointer sits 30 pixels in from the box edge nearer the screen centre.
        if (this.screenX < Graphics.getScreenWidth() / 2) {
            this.arrowOffset = 30;
        } else {
            this.arrowOffset = (this.textBox.getWidth() + 10) - 30;
        }
        // Allows 70 ms per character on top of 1500 ms: a 20-character text lasts 2900 ms.
        this.duration = (this.text.length() * 70) + 1500;
        this.anchorOffset = this.textBox.getHeight() + 3;
        this.startTime = SystemUtils.getTimeMillis();
    }

    @Override // unnamed.StepCursor
    public final boolean isDone() {
        return this.alive;
    }

    @Override // unnamed.StepCursor
    public void reset() {
        if (this.followsCursor) {
            // Moves a quarter of the way toward targetY each step, using integer division: from 0
            // toward 40 it goes 10, then 17.
            this.currentY = ((this.currentY * 3) + this.targetY) / 4;
            // Dies 250 ms after the duration ends, which is when the fade in next reaches zero
            // alpha.
            if (SystemUtils.getTimeMillis() > this.startTime + ((long) this.duration) && SystemUtils.getTimeMillis() > this.startTime + ((long) this.duration) + 250) {
                this.alive = false;
                return;
            }
            return;
        }
        if (SystemUtils.getTimeMillis() > this.startTime + ((long) this.duration)) {
            this.currentY--;
            // Stays alive until the text has scrolled fully above the top edge.
            if (this.currentY < (-this.textBox.getHeight())) {
                this.alive = false;
            }
        }
    }

    /**
     * Renders the tooltip, fading it out once its time is up.
     * Draws the background frame, the arrow image and the text.
     */
    @Override // unnamed.StepCursor
    public void next() {
        Graphics.setArgbColor(-1);
        int alpha = 255;
        if (SystemUtils.getTimeMillis() > this.startTime + ((long) this.duration)) {
            // Fades linearly over 250 ms after the duration: 100 ms past gives (150*255)/250 =
            // 153, and 250 ms or more gives 0.
            alpha = ((250 - MathUtil.min(250, (int) (SystemUtils.getTimeMillis() - (this.startTime + ((long) this.duration))))) * 255) / 250;
            Graphics.setAlpha(alpha);
        }
        if (this.followsCursor) {
            RoomScreen screen = RoomScreen.getInstance();
            int screenRawX = RoomScreen.camera.toScreenX(screen.getCurrencyState().getPosition().xComponent);
            // The anchor is 60 pixels above the tracked position, raised further by the body's
            // elevation.
            int anchorY = (RoomScreen.camera.toScreenY(screen.getCurrencyState().getPosition().yComponent) - ((int) screen.getCurrencyState().body.elevation)) - 60;
            int anchorCenterY = anchorY + this.currentY;
            int minLeft = leftMargin + padding;
            int maxLeft = (Graphics.getScreenWidth() - this.textBox.getWidth()) - rightMargin;
            // The inner clamp keeps the box on screen. The outer clamp keeps the anchor x at least
            // padding pixels inside both box edges, so the pointer always touches the box; if the
            // two disagree, the outer one wins.
            int finalLeft = MathUtil.clamp(MathUtil.clamp(screenRawX - Math.round(this.textBox.getWidth() * this.scale), minLeft, maxLeft - padding), (screenRawX - this.textBox.getWidth()) + padding, screenRawX - padding);
            int textX = finalLeft;
            // Puts the bottom of the framed box just above the anchor so that the pointer image
            // fits between them.
            int textY = anchorCenterY - this.textBox.getHeight() - 6 - innerPadding + 1;
            this.background.draw(textX - padding, textY - innerPadding, this.textBox.getWidth() + (padding << 1), this.textBox.getHeight() + (innerPadding << 1));
            if (this.showArrow) {
                ScreenLayout.drawCentered(885, screenRawX, anchorCenterY, 0.5f, 1.0f);
            }
            Graphics.setColor(alpha, 0);
            this.textBox.appendSpan(textX, textY);
        } else {
            this.background.draw(this.screenX - 10, this.currentY - 5, this.textBox.getWidth() + 20, this.textBox.getHeight() + 10);
            if (this.useTargetX) {
                Graphics.drawPixel(885, this.targetX, this.currentY + this.anchorOffset);
            } else {
                Graphics.drawPixel(885, this.screenX + this.arrowOffset, this.currentY + this.anchorOffset);
            }
            Graphics.setColor(alpha, 0);
            this.textBox.appendSpan(this.screenX, this.currentY);
        }
        // Resets the colour so later drawing is not affected by the fade alpha.
        Graphics.setArgbColor(-1);
    }

    @Override // unnamed.StepCursor
    public int size() {
        return this.state;
    }

    @Override // unnamed.StepCursor
    public final void commit() {
        // When this tooltip is the head of the list, head moves to previous, which makes previous
        // point toward older entries.
        if (this == RoomScreen.popupManager.head) {
            RoomScreen.popupManager.head = this.previous;
        }
        if (this.next != null) {
            this.next.previous = this.previous;
        }
        if (this.previous != null) {
            this.previous.next = this.next;
        }
    }

    public void markDismissed() {
        this.state = 1;
    }

    public final String getText() {
        return this.text;
    }

    public final int getHeight() {
        // Matches the frame height used when tracking, plus 5 pixels of spacing.
        return this.textBox.getHeight() + (innerPadding << 1) + 5;
    }
}
