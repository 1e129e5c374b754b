/*
 * Builds and runs a pet card that compares four stats of the shown pet with the host's own stats,
 * moving through phase 0 after setup, 1 for the animated reveal, 2 for a single payout and 3
 * afterwards. setup must run before update, handleInput or render, because it creates the panel
 * tree, stat bars, arrows, labels and buttons they touch and resets the phase and the one-shot
 * flags. update is called once per frame: in phase 1 it fills each bar in turn, shows an arrow and
 * a score per stat, then totals the scores, and in phase 2 it adds that total to the host's stat
 * 3. handleInput routes drags on a fixed region and button hits from the menu panel, and render
 * draws the panel tree plus the emblems picked by the tiers set in setup.
 */
package unnamed;

import midano.system.Graphics;
import midano.system.ResourceManager;
import midano.system.SystemUtils;

public final class BattleScreen {
    private int tierD;
    /**
     * Set to 1000 once the last stat is revealed and lowered by 20 per update; phase 2 starts when
     * it reaches 0.
     */
    private int delayTimer;
    private Panel menu;
    private Panel cardCanvas;
    private Sprite editButton;
    /**
     * Color index taken from the Pet or the PetData; render draws bitmap 818 + level.
     */
    private int level;
    private int phase;
    /**
     * Counts down from 500 by 20 per update while a stat is revealed; it sets the bar fill
     * fraction and, once below 0, finalizes the current stat.
     */
    private int tickCounter;
    /**
     * Index of the stat being revealed; 4 means all four are done.
     */
    private int currentStat;
    private ScrollingLabel closeButton;
    /**
     * True from a press inside the drag region until release; meanwhile menu buttons get no input.
     */
    private boolean dragging;
    private TargetTracker dragger;
    private Label totalLabel;
    private boolean needsInit;
    private ImageWidget confirmButton;
    /**
     * Set by the first completed drag; it limits the +20 reward to once per setup and is passed to
     * visitPet.
     */
    private boolean challenged;
    /**
     * Set when a round starts, from button 151 or autoStart, and passed to visitPet when the card
     * closes.
     */
    private boolean challengeRequested;
    /**
     * Null when setup got no PetData; the bar percent, row offsets and bar style then come from
     * the Pet instead.
     */
    private PetData pet;
    /**
     * Emblem tiers derived from statLevels in setup; -1 means no tier reached, and render draws
     * tierD's emblem only when it is at least 0.
     */
    private int tierA;
    private int tierB;
    private int tierC;
    private StatBar[] statBars;
    private ImageWidget[] upButtons;
    private ImageWidget[] downButtons;
    private Label[] valueLabels;
    /**
     * Per-stat value of the shown pet, from Pet.getValue or the PetData xp getters; update
     * compares it with the host's getStat.
     */
    private int[] maxStats;
    /**
     * Per-stat level, capped at 15 when read from PetData; bars use level * 100 / 15 as a percent,
     * so 15 fills a bar.
     */
    private int[] statLevels;
    private RoomScreen host;

    /**
     * Returns the index of the highest set bit by binary search, or -1 for 0. m always holds a run
     * of set high bits whose lowest bit sits at y + s: a hit adds s to y and moves the run up, a
     * miss moves it down, and the arithmetic >> keeps the top bits set. Example x = 256: the 16
     * test misses, the 8 test hits, and the 4, 2 and 1 tests miss, giving 8. A negative x returns
     * 31 because its sign bit is set.
     */
    public static int floorLog2(int x) {
        if (x == 0)
            return -1;
        int y = 0;
        int s = 16;
        int m = -65536;
        while (s > 0) {
            if ((x & m) == 0) {
                m >>= s / 2;
            } else {
                m <<= s / 2;
                y |= s;
            }
            s >>= 1;
        }
        return y;
    }

    /**
     * Starts the reveal from the first stat and touches widgets built by setup. The 8 matches the
     * energy check in setup that disables the 151 button.
     */
    private void resetRound() {
        this.host.getCurrencyState().setFood(this.host.getCurrencyState().getEnergy() - 8);
        this.phase = 1;
        this.closeButton.setVisible(false);
        // Starting at 500 gives each stat 26 updates of 20 before the counter falls below 0.
        this.tickCounter = 500;
        this.currentStat = 0;
        this.delayTimer = 0;
        for (int i = 0; i < 4; i++) {
            // Value -1 and zero progress blank each bar so the reveal can refill it; style 1 also
            // replaces the style 3 that setup may have applied.
            this.statBars[i].setValue(-1);
            this.statBars[i].setProgress(0);
            this.statBars[i].setBonusProgress(0);
            this.statBars[i].setStyle(1);
        }
        this.host.getWindowManager().tasks.clear();
    }

    /**
     * Allocates nothing; the per-stat arrays and host that setup needs come only from the other
     * constructor.
     */
    public BattleScreen() {}

    /**
     * Allocates the four-entry per-stat arrays once; each setup refills them.
     */
    public BattleScreen(RoomScreen host) {
        this.statBars = new StatBar[4];
        this.upButtons = new ImageWidget[4];
        this.downButtons = new ImageWidget[4];
        this.valueLabels = new Label[4];
        this.maxStats = new int[4];
        this.statLevels = new int[4];
        this.host = host;
    }

    /**
     * Advances one frame; each call counts as 20 units off tickCounter and delayTimer.
     */
    public final void update() {
        // One-shot after a setup with non-null data; the tooltip is built either way but added
        // only when autoStart has not already put the screen in phase 1.
        if (this.needsInit) {
            int[] rect = {89, (ScreenLayout.panelRightEdge()) + 65, 150, 176};
            int w = Graphics.getBitmapWidth(818);
            int h = Graphics.getBitmapHeight(818);
            int x = rect[0] + FriendsPanel.scaleOffset(rect[2], w, 32768);
            int y = rect[1] + FriendsPanel.scaleOffset(rect[3], h, 32768);
            int[] layout = new int[] {x, y, w, h};
            int ty = layout[1] - 5;
            int ox = layout[0];
            String overflow = ResourceManager.getText(SystemUtils.random(7) + 304);
            Tooltip label = new Tooltip(overflow, ox, ty, ScreenLayout.widthOf(1024));
            label.markDismissed();
            if (this.phase != 1) {
                RoomScreen.getPopupManager().add(label);
            }
            this.needsInit = false;
        }
        if (this.phase == 1) {
            // Stopping the countdown once all four stats are shown keeps the block below from
            // firing again, so currentStat stays at 4.
            if (this.currentStat < 4) {
                this.tickCounter -= 20;
            }
            // Falling below 0 finalizes the current stat and restarts the countdown for the next
            // one.
            if (this.tickCounter < 0) {
                this.tickCounter = 500;
                if (this.currentStat < 4) {
                    // Snaps the bar to its full target, so rounding in the animated fill never
                    // leaves it short; level 9 gives 900 / 15 = 60.
                    int v = (this.statLevels[this.currentStat] * 100) / 15;
                    this.statBars[this.currentStat].setProgress(v);
                    v = (this.host.getCurrencyState().getStatLevel(this.currentStat) * 100) / 15;
                    this.statBars[this.currentStat].setBonusProgress(v);
                    // The shown value is the host stat minus the pet value; a pet above the host
                    // gets the down arrow, and a tie or lower pet gets the up arrow.
                    this.statBars[this.currentStat].setValue(
                        this.host.getCurrencyState().getStat(this.currentStat) - this.maxStats[this.currentStat]);
                    if (this.maxStats[this.currentStat] > this.host.getCurrencyState().getStat(this.currentStat)) {
                        this.downButtons[this.currentStat].setVisible(true);
                    } else {
                        this.upButtons[this.currentStat].setVisible(true);
                    }
                    // Score = host * 15 / (host + pet) + 5, with a zero sum replaced by 1. Host
                    // 300 and pet 100 give 4500 / 400 = 11, plus 5 is 16; both 0 give 5, and for
                    // non-negative stats the score lies in 5..20.
                    v = this.host.getCurrencyState().getStat(this.currentStat) + this.maxStats[this.currentStat];
                    if (v == 0) {
                        v = 1;
                    }
                    v = (this.host.getCurrencyState().getStat(this.currentStat) * 15) / v + 5;
                    this.valueLabels[this.currentStat].setVisible(true);
                    this.valueLabels[this.currentStat].setText("" + v);
                }
                // Advancing here lets the block at 145 start animating the next stat in this same
                // update, at fraction 0 since tickCounter was just reset.
                this.currentStat++;
                if (this.currentStat == 4) {
                    // The total is re-read from the label texts, with 0 for any that fail to
                    // parse, rather than kept as a number.
                    int sum = 0;
                    for (int i = 0; i < 4; i++) {
                        sum += TextUtil.parseIntOr(this.valueLabels[i].getText(), 0);
                    }
                    this.confirmButton.setVisible(true);
                    String totalStr = ResourceManager.getText(162) + sum;
                    this.totalLabel.setText(totalStr);
                    this.totalLabel.setVisible(true);
                    // delayTimer drops by 20 later in this same update, so phase 2 begins 50
                    // updates from here.
                    this.delayTimer = 1000;
                }
            }
            // Animated fill: the target percent scaled by (500 - tickCounter) / 500, so a target
            // of 60 with tickCounter at 250 shows 30.
            if (this.currentStat < 4) {
                int v = (this.statLevels[this.currentStat] * 100) / 15;
                v = (v * (500 - this.tickCounter)) / 500;
                this.statBars[this.currentStat].setProgress(v);
                v = (this.host.getCurrencyState().getStatLevel(this.currentStat) * 100) / 15;
                v = (v * (500 - this.tickCounter)) / 500;
                this.statBars[this.currentStat].setBonusProgress(v);
            }
            if (this.delayTimer > 0) {
                this.delayTimer -= 20;
            }
            // Both tests are needed because delayTimer is also 0 throughout the reveal, before it
            // is first set.
            if (this.delayTimer <= 0 && this.currentStat >= 4) {
                this.phase = 2;
            }
        }
        // Tested after phase 1, so the payout runs in the update that ends the delay and then
        // moves to phase 3, once per round.
        if (this.phase == 2) {
            int total = 0;
            for (int i = 0; i < 4; i++) {
                total += TextUtil.parseIntOr(this.valueLabels[i].getText(), 0);
            }
            // The label starts at the total label's offset inside the canvas plus the canvas
            // origin; its other end is RoomScreen.panelX, panelY.
            int originX = this.cardCanvas.bounds[0];
            int originY = this.cardCanvas.bounds[1];
            originX += this.totalLabel.bounds[0];
            originY += this.totalLabel.bounds[1];
            FlyingLabel flySign = new FlyingLabel(622, null, originX, originY, RoomScreen.panelX, RoomScreen.panelY);
            flySign.markDone();
            this.host.getWindowManager().add(flySign);
            this.host.getCurrencyState().setStat(3, this.host.getCurrencyState().getStat(3) + total);
            SoundManager.startSound(3);
            this.phase = 3;
        }
    }

    /**
     * Handles one pointer event: type 64 may begin a drag, 67 and 65 continue and end it, and menu
     * buttons get the event only while no drag is active.
     */
    public final void handleInput(int type, int x, int y) {
        RoomScreen.flagInputHandled();
        if (type == 64) {
            int[] rect = {89, (ScreenLayout.panelRightEdge()) + 65, 150, 176};
            int w = Graphics.getBitmapWidth(818);
            int h = Graphics.getBitmapHeight(818);
            int[] hit = new int[4];
            // The box is the size of bitmap 818, with its right edge at rect x + width / 2 + 25
            // (189) and its bottom 10 pixels above the bottom of rect.
            hit[0] = rect[0] + (rect[2] / 2) + 25 - w;
            hit[1] = rect[1] + rect[3] - 10 - h;
            hit[2] = w;
            hit[3] = h;
            boolean hitIt = false;
            if (x >= hit[0] && y >= hit[1] && x < hit[0] + hit[2] && y < hit[1] + hit[3]) {
                hitIt = true;
            }
            if (hitIt) {
                this.dragging = true;
                this.dragger = new TargetTracker(1, x, y);
            }
        }
        if (this.dragging) {
            if (type == 67) {
                this.dragger.update(x, y);
            }
            if (type == 65) {
                // Only a finish result of 1 counts as a completed drag; any other result just ends
                // the drag.
                int dist = this.dragger.finish();
                this.dragger = null;
                this.dragging = false;
                if (dist == 1) {
                    // The +20 to stat 3 is paid only on the first completed drag after setup and
                    // only on a PetData card; later drags show only the tooltip.
                    if (!this.challenged && this.pet != null) {
                        FlyingLabel flySign
                            = new FlyingLabel(622, null, x, y, RoomScreen.panelX, RoomScreen.panelY);
                        flySign.markDone();
                        this.host.getWindowManager().add(flySign);
                        this.host.getCurrencyState().setStat(3, this.host.getCurrencyState().getStat(3) + 20);
                        SoundManager.startSound(3);
                    }

                    this.challenged = true;
                    int[] rect = {89, (ScreenLayout.panelRightEdge()) + 65, 150, 176};
                    int w = Graphics.getBitmapWidth(818);
                    int h = Graphics.getBitmapHeight(818);
                    int[] hit = new int[4];
                    hit[0] = rect[0] + (rect[2] / 2) + 25 - w;
                    hit[1] = rect[1] + rect[3] - 10 - h;
                    hit[2] = w;
                    hit[3] = h;
                    // The tooltip is centered on the box by subtracting half the measured text
                    // width, 10 pixels below the box top.
                    int tx = hit[0] + hit[2] / 2;
                    int ty = hit[1] + 10;
                    String overflow = ResourceManager.getText(SystemUtils.random(4) + 441);
                    Tooltip tip = new Tooltip(overflow, tx - Graphics.measureText(1, overflow) / 2, ty);
                    tip.markDismissed();
                    RoomScreen.getPopupManager().add(tip);
                }
            }
        } else {
            // The ids compared here match the ones given to widgets in setup: 150 to editButton,
            // 151 to closeButton and 152 to the label added only without PetData.
            int btnHit = this.menu.hitTest(type, x, y);
            if (btnHit != 0) {
                if (btnHit == 150) {
                    // Both flags are reported before the card closes; without PetData the card
                    // just closes.
                    if (this.pet != null) {
                        this.host.getSession().visitPet(this.pet.getPetId(), this.challenged, this.challengeRequested);
                        this.host.getFriendsPanel().refresh();
                    }
                    this.host.clearCardOpen();
                    SoundManager.startSound(9);
                }
                if (btnHit == 151) {
                    this.challengeRequested = true;
                    Analytics.logEvent("Friends - Challenge");
                    // A round started by the button runs the same reset as autoStart.
                    this.resetRound();
                }
                if (btnHit == 152) {
                    Analytics.logEvent("Card - Edit Pet");
                    this.host.clearCardOpen();
                    this.host.getHost().showScreen(5);
                }
            }
        }
    }

    /**
     * Rebuilds the whole widget tree on each call from petState, data or both; data's values
     * overwrite petState's, and with data null petState is dereferenced, so then it must be
     * non-null.
     */
    public final void setup(Pet petState, PetData data, boolean autoStart) {
        this.challenged = false;
        this.challengeRequested = false;
        // Only PetData cards get the one-shot tooltip in update.
        this.needsInit = data != null;
        this.tickCounter = 0;
        this.phase = 0;
        this.pet = data;
        this.menu = new Panel();
        this.cardCanvas = new Panel();
        int[] thresholds = new int[4];
        int[] extras = new int[4];
        String petName = "Cant read name";
        String ownerName = "";
        if (petState != null) {
            for (int i = 0; i < 4; i++) {
                thresholds[i] = petState.getThreshold(i);
                this.maxStats[i] = petState.getValue(i);
                extras[i] = 0;
                // extras is the xp of the level already reached and is the bar's zero point below;
                // it stays 0 at level 0.
                if (petState.getDefault(i) > 0) {
                    extras[i] = petState.getLevelXp(i, petState.getDefault(i));
                }
                this.statLevels[i] = petState.getDefault(i);
            }
            petName = petState.getName();
            this.level = petState.getColorIndex();
        }
        if (data != null) {
            this.maxStats[0] = data.getArtisticXp();
            // The cap at 15 keeps level * 100 / 15 from going past a full bar.
            this.statLevels[0] = MathUtil.min(15, data.getArtisticLevel());
            this.maxStats[1] = data.getIntelligenceXp();
            this.statLevels[1] = MathUtil.min(15, data.getIntelligenceLevel());
            this.maxStats[2] = data.getAgilityXp();
            this.statLevels[2] = MathUtil.min(15, data.getAgilityLevel());
            this.maxStats[3] = data.getSocialXp();
            this.statLevels[3] = MathUtil.min(15, data.getSocialLevel());
            petName = data.getPetName();
            ownerName = data.getOwnerName();
            this.level = data.getColor();
        }
        FrameImage bg = new FrameImage(data != null ? 755 : 632);
        bg.pack();
        this.cardCanvas.add(bg, 0, 0);
        // Only without PetData: a level badge centered on (4, 30) and the label with id 152.
        if (data == null) {
            ImageWidget ribbon = new ImageWidget(672);
            ribbon.pack();
            this.cardCanvas.add(ribbon, 0,
                              0,
                              (4 - (ribbon.getSize(0) / 2)),
                              (30 - (ribbon.getSize(1) / 2)));
            Label lvl = new Label("" + petState.getBaseLevel(), 3);
            lvl.setColor(-16777216);
            lvl.pack();
            this.cardCanvas.add(lvl, 0, 0, 4 - (lvl.getSize(0) / 2),
                              30 - (lvl.getSize(1) / 2));
            ScrollingLabel editLabel = new ScrollingLabel(152);
            editLabel.setImages(639, 640);
            editLabel.setText(3, "Edit");
            editLabel.setTextColor(-16777216);
            this.cardCanvas.add(editLabel, 65536, 65536, -10, -10);
        }
        this.editButton = new Sprite(150);
        this.editButton.setImages(637, 638);

        this.cardCanvas.add(this.editButton, 65536, 0, -7, 5);
        Label nameLabel = new Label(petName, 1);
        this.cardCanvas.add(nameLabel, 0, 0, 30, 30);
        Label ownerLabel = new Label(ownerName, 1);
        if (ownerName != "")
            this.cardCanvas.add(ownerLabel, 0, 0, 30, 45);

        int y = 53;
        // Without PetData the icon moves 20 pixels and the bar 40 pixels to the right.
        int spaceBetween = this.pet == null ? 40 : 0;
        for (int i = 0; i < 4; i++) {
            int barPercent = this.statLevels[i] * 100 / 15;
            if (this.pet == null) {
                // Without PetData the bar shows progress inside the current level, (value -
                // extras) * 100 / (threshold - extras), with a divisor of at least 1 and a cap of
                // 100; value 150, extras 100 and threshold 200 give 50.
                barPercent = (this.maxStats[i] - extras[i]) * 100;
                barPercent /= MathUtil.max(1, thresholds[i] - extras[i]);
                if (barPercent > 100)
                    barPercent = 100;
            }
            this.statBars[i] = new StatBar(628 + i, 627, RenderData.PALETTE[i]);
            this.statBars[i].setProgress(barPercent);
            this.statBars[i].setLevel(this.statLevels[i]);
            this.statBars[i].setValue(this.maxStats[i]);
            // Style 3 marks a stat whose value has reached the xp for petState.levelCap.
            if (this.pet == null && this.maxStats[i] >= petState.getLevelXp(i, petState.levelCap)) {
                this.statBars[i].setStyle(3);
            }
            this.statBars[i].pack();
            ImageWidget statIcon = new ImageWidget(623 + i);
            statIcon.pack();
            // Rows are 42 pixels tall from y = 53; icon, bar, arrows and score are centered
            // vertically in each.
            this.cardCanvas.add(new ImageWidget(754), 0, 0, 152, y);
            this.cardCanvas.add(statIcon, 0, 0, (152 + (42 - statIcon.getSize(0)) / 2 + spaceBetween / 2),
                              y + (42 - statIcon.getSize(1)) / 2);
            this.cardCanvas.add(this.statBars[i], 0, 0, 194 + spaceBetween, y + (42 - this.statBars[i].getSize(1)) / 2);
            this.upButtons[i] = new ImageWidget(765);
            this.downButtons[i] = new ImageWidget(766);
            this.upButtons[i].pack();
            this.downButtons[i].pack();
            this.cardCanvas.add(this.upButtons[i], 0, 0, 329,
                              y + (42 - this.upButtons[i].getSize(1)) / 2);
            this.cardCanvas.add(this.downButtons[i], 0, 0, 329,
                              y + (42 - this.downButtons[i].getSize(1)) / 2);
            this.upButtons[i].setVisible(false);
            this.downButtons[i].setVisible(false);
            // Placeholder text; update replaces it with the score before showing the label.
            this.valueLabels[i] = new Label("20", 1);
            this.valueLabels[i].setVisible(false);
            this.cardCanvas.add(this.valueLabels[i], 0, 0, 329 + this.upButtons[i].getSize(0) + 16,
                              y + (42 - this.upButtons[i].getSize(1)) / 2);
            y += 42;
        }
        this.closeButton = new ScrollingLabel(151);
        this.closeButton.setText(3, ResourceManager.getText(160));
        this.closeButton.setImages(639, 640);
        this.closeButton.setOverlayColor(641);
        this.closeButton.setTextColor(-16777216);
        // Disabled below 8 energy; the button is placed on the canvas only for PetData cards.
        if (this.host.getCurrencyState().getEnergy() < 8) {
            this.closeButton.setEnabled(false);
        }
        if (data != null) {
            this.cardCanvas.add(this.closeButton, 0, 65536, 200, -10);
        }
        this.confirmButton = new ImageWidget(767);
        this.confirmButton.pack();
        this.confirmButton.setVisible(false);
        // confirmButton and totalLabel are centered in the canvas width right of x = 152; the
        // total is measured with the placeholder 50, not the final sum.
        int bx = (bg.getSize(0) - 152 - this.confirmButton.getSize(0)) / 2;
        this.cardCanvas.add(this.confirmButton, 0, 65536, 152 + bx, -10);
        String totalStr = ResourceManager.getText(162) + "50";
        this.totalLabel = new Label(totalStr, 1);
        this.totalLabel.setVisible(false);
        this.totalLabel.setColor(-16777216);
        int tx = (bg.getSize(0) - 152 - Graphics.measureText(1, totalStr)) / 2;
        this.cardCanvas.add(this.totalLabel, 0, 65536, 152 + tx,
                          -10 - (this.confirmButton.getSize(1) - Graphics.getFontBaseline(1)) / 2);
        this.cardCanvas.setSize(bg.getSize(0), bg.getSize(1));
        this.menu.add(this.cardCanvas, 0, 0, 64,
                    ScreenLayout.panelRightEdge());
        this.menu.setSize(Graphics.getScreenWidth(), Graphics.getScreenHeight());
        // autoStart starts the reveal at once without the button, which also keeps update from
        // adding its tooltip.
        if (autoStart && data != null) {
            this.challengeRequested = true;
            this.resetRound();
        }
        // Each tier takes the highest threshold reached because later checks overwrite earlier
        // ones, so statLevels[2] = 6 gives tierC 1; tierA starts at 0 and the others at -1.
        this.tierC = -1;
        this.tierA = 0;
        this.tierB = -1;
        this.tierD = -1;
        if (this.statLevels[2] >= 2) {
            this.tierC = 0;
        }
        if (this.statLevels[2] >= 5) {
            this.tierC = 1;
        }
        if (this.statLevels[2] >= 9) {
            this.tierC = 2;
        }
        if (this.statLevels[0] >= 5) {
            this.tierA = 1;
        }
        if (this.statLevels[0] >= 8) {
            this.tierA = 2;
        }
        if (this.statLevels[1] >= 2) {
            this.tierB = 0;
        }
        if (this.statLevels[1] >= 4) {
            this.tierB = 1;
        }
        if (this.statLevels[1] >= 9) {
            this.tierB = 2;
        }
        if (this.statLevels[3] >= 2) {
            this.tierD = 0;
        }
        if (this.statLevels[3] >= 5) {
            this.tierD = 1;
        }
        if (this.statLevels[3] >= 9) {
            this.tierD = 2;
        }
    }

    /**
     * Draws the menu tree, then the clipped emblem area: one emblem per tier, a base image below
     * the first tier and base + 3 + tier otherwise, tierD's only when set, and bitmap 818 + level
     * scaled into the rect.
     */
    public final void render() {
        this.menu.draw(0, 0);
        Graphics.drawPixel(764, 64 - Graphics.getBitmapWidth(764) + 2,
                           (ScreenLayout.panelRightEdge()) + 98);
        int ey = (ScreenLayout.panelRightEdge()) + 65;
        int[] rect = {89, ey, 120, 176};
        // The clip stays in force until resetClip at the end of the method; without that reset,
        // whatever draws next would be clipped too.
        Graphics.setClip(rect[0], rect[1], rect[2], rect[3]);
        Graphics.drawImageRegion(675, 746, 477,
                                 rect[2], rect[3], 0,
                                 rect[0], rect[1]);
        int emblemId = this.tierA < 0 ? 705 : 708 + this.tierA;
        Graphics.drawPixel(emblemId, rect[0] + rect[2] - 80,
                           rect[1] + 90 - Graphics.getBitmapHeight(emblemId));
        emblemId = this.tierB < 0 ? 711 : 714 + this.tierB;
        Graphics.drawPixel(emblemId, rect[0] + 60 - Graphics.getBitmapWidth(emblemId),
                           rect[1] + rect[3] - Graphics.getBitmapHeight(emblemId));
        emblemId = this.tierC < 0 ? 699 : 702 + this.tierC;
        Graphics.drawPixel(emblemId, rect[0] + 50 - Graphics.getBitmapWidth(emblemId),
                           rect[1] + 60 - Graphics.getBitmapHeight(emblemId));
        if (this.tierD >= 0) {
            emblemId = this.tierD + 939;
            Graphics.drawPixel(emblemId, rect[0] + rect[2] - Graphics.getBitmapWidth(emblemId),
                               rect[1] + rect[3] - Graphics.getBitmapHeight(emblemId));
        }
        FriendsPanel.drawImageScaled(this.level + 818, rect, 32768, 32768);
        ClipStack.resetClip();
    }

    public final void open(Pet petState, PetData data, boolean autoStart) {
        setup(petState, data, autoStart);
    }
}
