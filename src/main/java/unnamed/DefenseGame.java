/*
 * Runs a timed lane-tapping minigame: enemies spawned from wave data descend the lanes, and
 * tapping them inside a scoring zone earns points times a combo multiplier. levelIndex must be set
 * before restart, because it picks the lane count, the wave data, the time and the targets.
 * restart must run before update, draw or input, because it builds every lane array, the wave list
 * and the scenes. The state field drives the flow: 1 is the menu before play, 2 is play, 3 is the
 * ended round waiting to be dismissed, and 4 is the menu reopened mid-round.
 */
package unnamed;

import midano.system.Graphics;
import midano.system.MatrixStack;
import midano.system.ResourceManager;
import midano.system.SystemUtils;

public final class DefenseGame extends GameState {
    /**
     * These are per-tier tables indexed by the tier that hitEnemy finds: points earned, the lane
     * glow color and the popup accent color. Their four entries line up with distances.
     */
    private static int[] tierPoints;
    private static int[] tierColors;
    private static int[] tierAccentColors;
    public static int levelIndex;
    /**
     * These are ascending y thresholds that split an enemy's descent into tiers. They are static,
     * yet each constructor call reassigns them along with the tier tables.
     */
    public static int[] distances;
    /**
     * This amount is subtracted from the room pet's energy when a round is first started.
     */
    public static int scoreOffset;
    /**
     * Holds the best score per level, indexed by levelIndex. It is raised when time runs out, when
     * three misses occur, or in finishLevel.
     */
    public static int[] bestScores = new int[3];
    /**
     * Remaining round time, cut by 20 per play update; draw shows it in whole seconds.
     */
    private int timeLeft;
    /**
     * Per-lane explosion countdown: it is set to 500 when an enemy escapes, cut by 20 per update,
     * and mapped onto explosionFrames by draw.
     */
    private int[] cooldowns;
    /**
     * Per-lane tower bounce time after an in-zone hit: 200, or 400 for lane 3, falling by 20 per
     * play update and never below 0.
     */
    private int[] flashTimers;
    private int[] laneX;
    /**
     * Live enemies per lane in spawn order, so the first entry that is not fading is the oldest
     * one still targetable.
     */
    private ObjectList[] enemyLanes;
    private EventQueue messages;
    private ParticleSystem particles;
    private Panel mainScene;
    private Sprite pathSprite;
    private Panel rootScene;
    private Sprite pauseOverlay;
    private MessageBox messageBox;
    private boolean started;
    private TextSprite startButton;
    /**
     * These are the score thresholds. Below lowTarget the result percent is 0, and above
     * highTarget it is 100. midTarget is the mean of the two, and crossing any threshold shows a
     * milestone popup.
     */
    private int lowTarget;
    private int highTarget;
    private int midTarget;
    /**
     * Per-lane tint of the glow drawn under each tower. The alpha jumps to 255 on a hit or an
     * escape and fades by 5 per update.
     */
    private int[] alphas;
    private int[] colors;
    /**
     * Ticks between spawn steps of currentWave, taken from getDelay.
     */
    private int waveSize;
    /**
     * Number of steps in currentWave, taken from getLength; waveIndex counts up to this value.
     */
    private int waveGap;
    private int waveIndex;
    /**
     * This is the group of currentWave. waveTotal is one more than the highest group found in the
     * wave data.
     */
    private int waveNumber;
    private FrameSequence currentWave;
    private int waveTotal;
    private ObjectList waves;
    private int laneCount;
    private int score;
    /**
     * Counts escapes not yet earned back. Each in-zone hit pays one off, and reaching 3 ends the
     * round.
     */
    private int missed;
    /**
     * The combo factor runs from 1 to 20. It grows by one per in-zone hit when no misses are
     * outstanding, and resets to 1 on any other hit or on an escape.
     */
    private int multiplier;
    private int state;
    /**
     * Advances by 20 per update. endTick records its value when the round ends, so later checks
     * can measure the time elapsed since then.
     */
    private int tick;
    private int endTick;
    private int spawnTimer;
    /**
     * Combo icon tables, three entries each. Icon i animates once the multiplier reaches
     * unlockLevels[i], stepping through frameCounts[i] frames of 350 ticks from activeFrames[i];
     * otherwise it shows idleFrames[i]. iconPositions holds x,y pairs.
     */
    private int[] idleFrames = new int[]{1156, 1159, 1162};
    private int[] activeFrames = new int[]{1157, 1160, 1162};
    private int[] unlockLevels = new int[]{2, 6, 13};
    private int[] frameCounts = new int[]{2, 2, 2};
    private int[] iconPositions = new int[]{255, 106, 192, 24, 272, 49};
    /**
     * Per-icon animation clock: 0 means idle, and any positive value means running.
     */
    private int[] iconTimers;
    private int[] waveCounts;
    private int[] startSounds;
    private int[] towerSprites;
    private int[] baseSprites;
    private int[] enemySprites;
    private int[] enemyIcons;
    private int[] pathFrames;
    private int[] enemyAnimFrames[];
    private int[] explosionFrames;
    private int[] soundIds;

    public DefenseGame(ScreenHost host) {
        super(9, host);
        int[] defaults = new int[]{1, 1, 1};
        this.iconTimers = new int[3];
        this.waveCounts = new int[]{41, 27, 44};
        this.startSounds = new int[]{46, 47, 48};
        this.towerSprites = new int[]{1116, 1116, 1116, 1117};
        this.baseSprites = new int[]{1126, 1127, 1128, 1126};
        this.enemySprites = new int[]{1122, 1123, 1124, 1125};
        this.enemyIcons = new int[]{1122, 1123, 1124, 1125};
        this.pathFrames = new int[]{1133, 1134, 1135, 1136, 1137, 1138};
        this.enemyAnimFrames = new int[][]{{1139, 1143, 1144, 1145, 1146}, {1140, 1143, 1144, 1145, 1146}, {1141, 1143, 1144, 1145, 1146}, {1142, 1143, 1144, 1145, 1146}};
        this.explosionFrames = new int[]{1147, 1148, 1149, 1150, 1151, 1152};
        // These statics are shared, so creating any instance resets them for all instances.
        distances = new int[]{100, 240, 280, 400};
        tierPoints = new int[]{5, 10, 20, 1};
        tierColors = new int[]{16752934, 15793920, 2031360, 16752934};
        tierAccentColors = new int[]{16751169, 16772120, 7601950, 16751169};
        this.soundIds = new int[]{1, 3, 5, 7};
    }

    /**
     * Scores a hit from the enemy's y position, using getKind as the lane. Only tier 2, between
     * distances[1] and distances[2], counts as in the zone: such a hit raises the combo and marks
     * the enemy as hit. Every other tier resets the multiplier, and an enemy past the last
     * distance scores 0 points.
     */
    private void hitEnemy(FloatingSprite enemy) {
        int y = (int)enemy.getY();
        int lane = enemy.getKind();
        boolean inZone = false;
        int points = 0;

        // find the first distance tier the enemy has not yet passed
        int tier;
        for(tier = 0; tier < distances.length; ++tier) {
            if (y < distances[tier]) {
                points = tierPoints[tier];
                this.alphas[lane] = 255;
                this.colors[lane] = tierColors[tier];
                if (tier == 2) {
                    // bonus grows towards the centre of the scoring zone
                    int span = distances[2] - distances[1];
                    int center = distances[1] + span / 2;
                    int maxBonus = tierPoints[tier];
                    // With distances 240 and 280, span is 40 and center is 260. A y of 250 gives
                    // 20 * (20 - 10) / 20 = 10 bonus, for 30 points in total.
                    int bonus = maxBonus * (span / 2 - MathUtil.abs(center - y)) / (span / 2);
                    // Only an exact centre hit reaches the full bonus, which is then doubled: at y
                    // 260 the hit is worth 20 + 40 = 60.
                    if (bonus == tierPoints[tier]) {
                        bonus *= 2;
                    }

                    points += bonus;
                    inZone = true;
                }
                break;
            }
        }

        // Past all thresholds, tier is reset to 0 so the accent color lookup stays in range.
        if (tier >= distances.length) {
            tier = 0;
        }

        // Points use the multiplier from before this hit changes it.
        int gained = points * this.multiplier;
        if (inZone) {
            this.flashTimers[lane] = lane == 3 ? 400 : 200;
            // An outstanding miss is paid off first, so the multiplier grows only once missed is
            // 0.
            if (this.missed > 0) {
                --this.missed;
            } else if (this.multiplier < 20) {
                ++this.multiplier;
            }

            String comboText = null;
            if (this.multiplier == 5) {
                comboText = ResourceManager.getText(139);
            } else if (this.multiplier == 10) {
                comboText = ResourceManager.getText(140);
            } else if (this.multiplier == 20) {
                comboText = ResourceManager.getText(141);
            }

            if (comboText != null) {
                this.messages.add(new FadingImage(comboText, Graphics.getScreenWidth() / 2 - Graphics.measureText(2, comboText) / 2, Graphics.getScreenHeight() / 3));
            }

            enemy.setHit(true);
            SoundManager.boostChannel(this.soundIds[lane]);
        } else {
            if (this.multiplier > 1) {
                String lostText = ResourceManager.getText(142);
                this.messages.add(new FadingImage(lostText, Graphics.getScreenWidth() / 2 - Graphics.measureText(2, lostText) / 2, Graphics.getScreenHeight() / 3 - Graphics.getFontBaseline(2)));
            }

            this.multiplier = 1;
            enemy.setHit(false);
            SoundManager.boostChannel(this.soundIds[lane] + 1);
        }

        String milestoneText = null;
        // All three checks run, so a gain that crosses several targets shows the text of the
        // highest one crossed.
        if (this.score < this.lowTarget && this.score + gained >= this.lowTarget) {
            milestoneText = ResourceManager.getText(143);
        }

        if (this.score < this.midTarget && this.score + gained >= this.midTarget) {
            milestoneText = ResourceManager.getText(144);
        }

        if (this.score < this.highTarget && this.score + gained >= this.highTarget) {
            milestoneText = ResourceManager.getText(145);
        }

        if (milestoneText != null) {
            this.messages.add(new FadingImage(milestoneText, Graphics.getScreenWidth() / 2 - Graphics.measureText(2, milestoneText) / 2, Graphics.getScreenHeight() / 3 + Graphics.getFontBaseline(2)));
        }

        this.score += gained;
        String pointsText = "" + gained;
        // The popup sits two enemy heights above the hit, or at the hit itself when that would
        // place it above the top edge.
        int textY = y - Graphics.getBitmapHeight(1122) * 2;
        if (textY < 0) {
            textY = y;
        }

        this.messages.add(new FadingImage(pointsText, this.laneX[lane] + Graphics.getBitmapWidth(1122) / 2, textY, tierAccentColors[tier], true));
    }

    /**
     * Returns a random sequence from those in the given group; at least one sequence in that group
     * must exist.
     */
    private FrameSequence findWave(int group) {
        ObjectList candidates = new ObjectList();

        for(int i = 0; i < this.waves.size(); ++i) {
            FrameSequence sequence = (FrameSequence)this.waves.get(i);
            if (sequence.getGroup() == group) {
                candidates.add(sequence);
            }
        }

        return (FrameSequence)candidates.get(SystemUtils.randomInt(candidates.size()));
    }

    /**
     * Reopens the menu mid-round. State 4 stops the play updates and the lane drawing, and music
     * stays stopped until the start button resumes it.
     */
    private void exitLevel() {
        this.mainScene.setVisible(true);
        this.state = 4;
        this.pauseOverlay.setVisible(false);
        SoundManager.stopAllMusic();
    }

    /**
     * Reports the round to the room screen and leaves. percent scales the score between lowTarget
     * and highTarget: level 0 with 45000 points gives (45000 - 10000) * 100 / 70000 = 50.
     */
    private void finishLevel() {
        int percent;
        if (this.score < this.lowTarget) {
            percent = 0;
        } else if (this.score > this.highTarget) {
            percent = 100;
        } else {
            percent = (this.score - this.lowTarget) * 100 / (this.highTarget - this.lowTarget);
        }

        // This keeps the best score even when the round is ended early from a control.
        if (this.score > bestScores[levelIndex]) {
            bestScores[levelIndex] = this.score;
        }

        SoundManager.stopMusic();
        SoundManager.stopEffects();
        ((RoomScreen)ScreenHostRegistry.getScreen(2)).showMinigameResult(levelIndex + 4, this.score, percent);
        ScreenHostRegistry.popScreen();
    }

    @Override
    public final void setup() {
    }

    /**
     * A key event with these codes acts like the back control. During play it reopens the menu,
     * after the first start it ends the round with results, and otherwise it just leaves the
     * screen.
     */
    @Override
    public final void onPointer(int type, int keyCode, int altCode) {
        if ((keyCode == 8 || altCode == 13) && type == 49) {
            if (this.state == 2) {
                this.exitLevel();
            } else if (this.started) {
                this.finishLevel();
            } else {
                ScreenHostRegistry.popScreen();
            }
        }

    }

    /**
     * Builds a fresh round for the current levelIndex. The lane count is levelIndex + 2, so level
     * 2 uses all four entries of the per-lane sprite tables.
     */
    @Override
    public final void restart() {
        this.tick = 0;
        this.spawnTimer = 0;
        this.endTick = 0;
        this.score = 0;
        this.missed = 0;
        this.multiplier = 1;
        this.state = 1;
        this.laneCount = levelIndex + 2;
        this.particles = new ParticleSystem();
        this.flashTimers = new int[this.laneCount];
        this.laneX = new int[this.laneCount];
        this.enemyLanes = new ObjectList[this.laneCount];
        this.cooldowns = new int[this.laneCount];
        this.alphas = new int[this.laneCount];
        this.colors = new int[this.laneCount];

        int i;
        for(i = 0; i < this.laneCount; ++i) {
            // Lanes spread across 120% of the width, shifted left by 10%. On a 480-wide screen
            // with two lanes this gives 576 / 3 - 48 = 144 and 1152 / 3 - 48 = 336.
            this.laneX[i] = Graphics.getScreenWidth() * 12 / 10 * (i + 1) / (this.laneCount + 1) - Graphics.getScreenWidth() / 10;
            this.enemyLanes[i] = new ObjectList();
            this.alphas[i] = 255;
            this.colors[i] = 65280;
        }

        this.waveIndex = -1;
        this.waveNumber = 0;
        this.waveTotal = 0;
        this.waves = new ObjectList();
        // Each level's wave data is read whole, and sequence i is built from it for every i below
        // the level's wave count.
        int[] waveData = ResourceManager.readIntArrayById(levelIndex + 7);

        for(i = 0; i < this.waveCounts[levelIndex]; ++i) {
            FrameSequence sequence = new FrameSequence(i, waveData);
            // This leaves waveTotal one more than the highest group seen.
            if (sequence.getGroup() >= this.waveTotal) {
                this.waveTotal = sequence.getGroup() + 1;
            }

            this.waves.add(sequence);
        }

        // Play starts from group 0. Later cycling wraps to group 1, so group 0 is used only as the
        // opening wave.
        this.currentWave = this.findWave(this.waveNumber);
        this.waveSize = this.currentWave.getDelay();
        this.waveGap = this.currentWave.getLength();
        this.messages = new EventQueue();
        this.rootScene = new Panel();
        this.pauseOverlay = new Sprite(105);
        this.pauseOverlay.setImages(637, 638);
        this.rootScene.add(this.pauseOverlay, 65536, 0, -3, 3);
        this.mainScene = new Panel();
        FrameImage background = new FrameImage(632);
        background.pack();
        this.mainScene.add(background, 0, 0);
        this.mainScene.add(new ImageWidget(1155), 0, 0, 15, -10);
        this.mainScene.add(new ImageWidget(1153), 32768, 32768, 0, 16);
        this.mainScene.add(new ImageWidget(1154), 32768, 32768, 0, 5);
        this.pathSprite = new Sprite(104);
        this.pathSprite.setImages(637, 638);
        this.mainScene.add(this.pathSprite, 65536, 0, -10, 5);
        this.startButton = new TextSprite(106);
        this.startButton.setText(3, ResourceManager.getText(14));
        this.startButton.setImages(639, 640);
        this.startButton.setOverlayColor(641);
        this.startButton.setTextColor(-16777216);
        this.startButton.setBadges(0, 674);
        this.mainScene.add(this.startButton, 65536, 65536, -8, -8);
        TextLayout bestLayout = new TextLayout();
        MarkupParser parser = new MarkupParser();
        bestLayout.setScale(1);
        parser.parse(bestLayout, LocalizedFormat.formatWithInt(133, bestScores[levelIndex]));
        bestLayout.layout(background.getSize(0) - 16, false);
        BoundSprite bestSprite = new BoundSprite(bestLayout);
        this.mainScene.add(bestSprite, 0, 0, 16, 40);
        this.mainScene.add(new Label(LocalizedFormat.formatWithString(138, ResourceManager.getText(levelIndex + 483)), 1), 0, 0, background.getSize(0) >> 1, 40);
        int iconOffset = Graphics.getFontBaseline(1) - Graphics.getBitmapHeight(619) >> 1;
        this.mainScene.add(new ImageWidget(619), 0, 0, (background.getSize(0) >> 1) - Graphics.getBitmapWidth(619), iconOffset + 40);
        // These are fixed centres for four columns of level text; each layout is centred on its
        // own x.
        int[] columnX = new int[]{67, 160, 253, 345};

        for(int col = 0; col < 4; ++col) {
            TextLayout layout = new TextLayout();
            layout.setScale(3);
            parser.parse(layout, LocalizedFormat.formatWithInt(col + 134, bestScores[levelIndex]));
            layout.layout(background.getSize(0) - 16, true);
            BoundSprite sprite = new BoundSprite(layout);
            int x = columnX[col] - layout.getWidth() / 2;
            this.mainScene.add(sprite, 0, 32768, x, (Graphics.getBitmapHeight(1154) >> 1) + 8);
        }

        this.mainScene.setSize(background.getSize(0), background.getSize(1));
        this.rootScene.add(this.mainScene, 32768, 32768);
        this.rootScene.setSize(Graphics.getScreenWidth(), Graphics.getScreenHeight());
        this.pauseOverlay.setVisible(false);
        this.messageBox = new MessageBox();
        this.started = false;
        // Any other levelIndex keeps the time and targets left from a previous round.
        switch(levelIndex) {
            case 0:
                this.timeLeft = 83000;
                this.lowTarget = 10000;
                this.highTarget = 80000;
                break;
            case 1:
                this.timeLeft = 148000;
                this.lowTarget = 10000;
                this.highTarget = 150000;
                break;
            case 2:
                this.timeLeft = 138000;
                this.lowTarget = 10000;
                this.highTarget = 150000;
                break;
            default:
                break;
        }

        // This gives 45000 for level 0 and 80000 for levels 1 and 2.
        this.midTarget = (this.lowTarget + this.highTarget) / 2;
        SoundManager.releaseChannels();
        SoundManager.setKeyMapping(1);
        SoundManager.maxAllVolumes();
        SoundManager.setLeadChannelVolume();
        SoundManager.restoreVolumes();
    }

    @Override
    public final void onKey(int command) {
        // This command reopens the menu whatever the current state.
        if (command == 19) {
            this.exitLevel();
        }

    }

    /**
     * Scene controls come first: a hit on a widget returns its id, and only a touch that hits none
     * reaches the lanes. The id checks are separate, so each id runs only its own branch.
     */
    @Override
    public final void onTouch(int type, int x, int y) {
        RoomScreen.flagInputHandled();
        int action = this.rootScene.hitTest(type, x, y);
        if (action != 0) {
            // The path control ends the round with results once it has started, and otherwise
            // leaves without a result.
            if (action == 104) {
                if (this.started) {
                    this.finishLevel();
                } else {
                    ScreenHostRegistry.popScreen();
                }
            }

            // The start button hides the menu and enters play. The first press also marks the room
            // for saving, charges scoreOffset from the pet, starts the level's music, relabels the
            // button and shows a popup at the menu's bottom-right corner.
            if (action == 106) {
                this.mainScene.setVisible(false);
                this.state = 2;
                this.pauseOverlay.setVisible(true);
                if (!this.started) {
                    RoomScreen.saveOnReturn = true;
                    this.started = true;
                    this.messageBox.show(ResourceManager.getText(216));
                    SoundManager.playMusicForScene(this.startSounds[levelIndex]);
                    SoundManager.setLeadChannelVolume();
                    this.startButton.setText(ResourceManager.getText(13));
                    Pet pet = ((RoomScreen)ScreenHostRegistry.getScreen(2)).getCurrencyState();
                    pet.setFood(pet.getEnergy() - scoreOffset);
                    String text = ResourceManager.getText(123);
                    EventQueue queue = this.messages;
                    int left = this.mainScene.bounds[0];
                    int textX = this.mainScene.getSize(0) + left - Graphics.measureText(2, text);
                    int textY = this.mainScene.bounds[1] + this.mainScene.getSize(1) - Graphics.getFontBaseline(2);
                    queue.add(new FadingImage(text, textX, textY, 16777215, true));
                } else {
                    SoundManager.resumeMusic();
                }

                // A round that has already ended returns straight to its end state instead of to
                // play.
                if (this.endTick != 0) {
                    this.state = 3;
                }
            }

            // The pause overlay, which is visible only during play, reopens the menu.
            if (action == 105) {
                this.exitLevel();
            }
        } else {
            if (this.state == 2) {
                boolean handled = false;

                int lane;
                for(lane = 0; lane < this.laneCount; ++lane) {
                    // break only leaves the enemy loop, so one touch can hit an enemy in every
                    // lane it overlaps.
                    for(int index = 0; index < this.enemyLanes[lane].size(); ++index) {
                        FloatingSprite enemy = (FloatingSprite)this.enemyLanes[lane].get(index);
                        if (enemy.hitTest(type, x, y)) {
                            this.hitEnemy(enemy);
                            handled = true;
                            break;
                        }
                    }
                }

                // a tap inside a lane hits the first enemy there that is not already fading
                if (!handled && type == 64) {
                    boolean found = false;

                    for(lane = 0; lane < this.laneCount; ++lane) {
                        // Each lane's tap area spans 34 pixels on either side of the lane centre.
                        if (x >= this.laneX[lane] - 34 && x <= this.laneX[lane] + 34) {
                            for(int index = 0; index < this.enemyLanes[lane].size(); ++index) {
                                FloatingSprite enemy = (FloatingSprite)this.enemyLanes[lane].get(index);
                                if (!enemy.isFading()) {
                                    this.hitEnemy(enemy);
                                    found = true;
                                    break;
                                }
                            }

                            if (found) {
                                break;
                            }
                        }
                    }
                }
            }

            // After the round ends, type 65 touches are ignored for 500 ticks and then end it
            // early; update ends it anyway after 2000 ticks.
            if (this.state == 3 && this.tick - this.endTick > 500 && type == 65) {
                this.finishLevel();
            }
        }

    }

    /**
     * Advances one step of 20 ticks. Popups, particles and the lane and icon timers run in every
     * state, while spawning, the countdown and escape handling run only in state 2.
     */
    @Override
    public final void update() {
        super.update();
        this.messages.update();
        this.particles.update();
        this.tick += 20;
        if (this.state != 4) {
            this.messageBox.update();
        }

        if (this.state == 3 && this.tick - this.endTick > 2000) {
            this.finishLevel();
        }

        int i;
        for(i = 0; i < this.laneCount; ++i) {
            if (this.cooldowns[i] > 0) {
                this.cooldowns[i] -= 20;
            }

            // A full 255 alpha fades to 0 in 51 updates.
            if (this.alphas[i] > 0) {
                this.alphas[i] -= 5;
            }

            if (this.alphas[i] < 0) {
                this.alphas[i] = 0;
            }
        }

        for(i = 0; i < this.frameCounts.length; ++i) {
            // A running icon clock stops after frameCounts[i] * 350 ticks, which is 700 here. It
            // restarts on the next step if the multiplier still qualifies.
            if (this.iconTimers[i] > 0) {
                this.iconTimers[i] += 20;
                if (this.iconTimers[i] >= this.frameCounts[i] * 350) {
                    this.iconTimers[i] = 0;
                }
            }

            if (this.iconTimers[i] == 0 && this.multiplier >= this.unlockLevels[i]) {
                this.iconTimers[i] += 20;
            }
        }

        if (this.state == 2) {
            this.spawnTimer += 20;
            this.timeLeft -= 20;
            String lostText;
            String[] args;
            // When time runs out, the best score is stored, the round is ended and the final score
            // is shown.
            if (this.timeLeft <= 0) {
                if (this.score > bestScores[levelIndex]) {
                    bestScores[levelIndex] = this.score;
                }

                this.endTick = this.tick;
                this.state = 3;
                args = new String[]{"" + this.score};
                this.messageBox.show("{ac}" + ResourceManager.getText(129) + "{n}" + LocalizedFormat.formatWithArray(132, args));
            }

            // No enemies spawn in the last 3000 ticks. Subtracting waveSize rather than zeroing
            // keeps any overshoot for the next step.
            if (this.spawnTimer >= this.waveSize && this.timeLeft > 3000) {
                this.spawnTimer -= this.waveSize;
                ++this.waveIndex;
                // After the last step of a wave, a random sequence of the next group becomes
                // current; after the last group, the cycle continues from group 1.
                if (this.waveIndex >= this.waveGap) {
                    this.waveIndex = 0;
                    ++this.waveNumber;
                    if (this.waveNumber >= this.waveTotal) {
                        this.waveNumber = 1;
                    }

                    this.currentWave = this.findWave(this.waveNumber);
                    this.waveSize = this.currentWave.getDelay();
                    this.waveGap = this.currentWave.getLength();
                }

                // each decimal digit of a step is a 1-based lane number, 0 meaning no enemy
                int step = this.currentWave.getStep(this.waveIndex);
                // A step of 1030 gives first 0, second -1, third 2 and fourth -1, so one enemy
                // spawns in lane 0 and one in lane 2.
                int first = step / 1000 - 1;
                int second = step / 100 % 10 - 1;
                int third = step / 10 % 10 - 1;
                int fourth = step % 10 - 1;
                // Wave data must name only lanes below laneCount, since enemyLanes has exactly
                // that many entries.
                if (first >= 0) {
                    this.enemyLanes[first].add(new FloatingSprite(this.enemySprites[first], this.enemyAnimFrames[first], this.pathFrames, this.laneX[first], first, this.enemyIcons[first]));
                }

                if (second >= 0) {
                    this.enemyLanes[second].add(new FloatingSprite(this.enemySprites[second], this.enemyAnimFrames[second], this.pathFrames, this.laneX[second], second, this.enemyIcons[second]));
                }

                if (third >= 0) {
                    this.enemyLanes[third].add(new FloatingSprite(this.enemySprites[third], this.enemyAnimFrames[third], this.pathFrames, this.laneX[third], third, this.enemyIcons[third]));
                }

                if (fourth >= 0) {
                    this.enemyLanes[fourth].add(new FloatingSprite(this.enemySprites[fourth], this.enemyAnimFrames[fourth], this.pathFrames, this.laneX[fourth], fourth, this.enemyIcons[fourth]));
                }
            }

            for(i = 0; i < this.laneCount; ++i) {
                this.flashTimers[i] -= 20;
                if (this.flashTimers[i] < 0) {
                    this.flashTimers[i] = 0;
                }

                for(int j = 0; j < this.enemyLanes[i].size(); ++j) {
                    FloatingSprite enemy = (FloatingSprite)this.enemyLanes[i].get(j);
                    if (enemy.isDone()) {
                        boolean fading = enemy.isFading();
                        // Stepping j back after the removal keeps the next enemy from being
                        // skipped.
                        this.enemyLanes[i].remove(j);
                        --j;
                        // An enemy that finishes without ever fading was not hit. It counts as an
                        // escape, breaks the combo and starts the lane's explosion with a red
                        // glow.
                        if (!fading) {
                            ++this.missed;
                            if (this.multiplier > 1) {
                                this.multiplier = 1;
                                lostText = ResourceManager.getText(142);
                                this.messages.add(new FadingImage(lostText, Graphics.getScreenWidth() / 2 - Graphics.measureText(2, lostText) / 2, Graphics.getScreenHeight() / 3 - Graphics.getFontBaseline(2)));
                            }

                            this.cooldowns[i] = 500;
                            this.alphas[i] = 255;
                            this.colors[i] = 16727100;
                        }
                    } else if (this.multiplier >= 10) {
                        // At multiplier 10 the interval is 12, so particles appear every 240
                        // ticks; at 20 it is 2, so they appear every 40 ticks.
                        int interval = 22 - this.multiplier;
                        if (interval <= 1) {
                            interval = 2;
                        }

                        if (this.tick % (interval * 20) == 0) {
                            this.particles.emit(this.laneX[i] + SystemUtils.randomInt(40) - 20, (int)enemy.getY());
                        }
                    }
                }
            }

            // Three outstanding misses end the round the same way running out of time does, but
            // with a different heading.
            if (this.missed >= 3) {
                if (this.score > bestScores[levelIndex]) {
                    bestScores[levelIndex] = this.score;
                }

                this.endTick = this.tick;
                this.state = 3;
                args = new String[]{"" + this.score};
                this.messageBox.show("{ac}" + ResourceManager.getText(128) + "{n}" + LocalizedFormat.formatWithArray(132, args));
            }

            GameState.flushResources();
        }

    }

    /**
     * Draws from back to front: the background, the combo icons and the scene panels, then the
     * lanes during play. The HUD of score, lives, combo bar and time comes last and shows only
     * outside states 1 and 4.
     */
    @Override
    public final void draw() {
        // A tall screen is one whose top band is deeper than 40% of the screen height.
        boolean tall = ScreenLayout.panelLeftEdge() > Graphics.getScreenHeight() * 0.4F;
        if (ScreenLayout.panelLeftEdge() > 0) {
            NinePatchDrawer.drawNinePatch(1115, 0, 0, Graphics.getScreenWidth(), ScreenLayout.panelLeftEdge());
        }

        Graphics.setArgbColor(-1);
        if (!tall) {
            // On normal screens the background is drawn unscaled at the band's lower edge, with a
            // copy on each side when rightPanelWidth is positive.
            Graphics.drawPixel(1114, ScreenLayout.rightPanelWidth() >> 1, ScreenLayout.panelLeftEdge());
            if (ScreenLayout.rightPanelWidth() > 0) {
                Graphics.drawPixel(1114, (ScreenLayout.rightPanelWidth() >> 1) - Graphics.getBitmapWidth(1114), ScreenLayout.panelLeftEdge());
                Graphics.drawPixel(1114, (ScreenLayout.rightPanelWidth() >> 1) + Graphics.getBitmapWidth(1114), ScreenLayout.panelLeftEdge());
            }
        } else {
            // tall screens draw the background scaled up from the bottom centre
            Graphics.setMode(2);
            MatrixStack.pushMatrix();
            // The scaled tile spans 2 * tileWidth, so shifting it by -tileWidth centres it on the
            // screen; the side copies sit one scaled width to each side.
            MatrixStack.translate(Graphics.getScreenWidth() / 2, Graphics.getScreenHeight());
            int tileWidth = Graphics.getBitmapWidth(1114);
            int tileHeight = Graphics.getBitmapHeight(1114);
            MatrixStack.pushMatrix();
            MatrixStack.translate(-tileWidth, -tileHeight * 2);
            MatrixStack.scale(2.0F);
            MatrixStack.drawTile(1114);
            MatrixStack.popMatrix();
            if (Graphics.getScreenWidth() > Graphics.getBitmapWidth(1114) * 2) {
                MatrixStack.pushMatrix();
                MatrixStack.translate(tileWidth * -3, -tileHeight * 2);
                MatrixStack.scale(2.0F);
                MatrixStack.drawTile(1114);
                MatrixStack.popMatrix();
                MatrixStack.pushMatrix();
                MatrixStack.translate(tileWidth, -tileHeight * 2);
                MatrixStack.scale(2.0F);
                MatrixStack.drawTile(1114);
                MatrixStack.popMatrix();
            }

            MatrixStack.popMatrix();
            Graphics.setMode(1);
        }

        for(int i = 0; i < this.iconTimers.length; ++i) {
            int frame;
            if (this.iconTimers[i] > 0) {
                // A clock value from 20 to 340 shows activeFrames[i], and one from 360 to 680
                // shows the next frame.
                frame = this.activeFrames[i] + this.iconTimers[i] / 350;
            } else {
                frame = this.idleFrames[i];
            }

            if (!tall) {
                Graphics.drawPixel(frame, this.iconPositions[i * 2] + ScreenLayout.rightPanelWidth() / 2, this.iconPositions[i * 2 + 1] + ScreenLayout.panelLeftEdge());
            } else {
                Graphics.setMode(2);
                MatrixStack.pushMatrix();
                MatrixStack.translate(Graphics.getScreenWidth() / 2, Graphics.getScreenHeight());
                MatrixStack.translate(-Graphics.getBitmapWidth(1114), -Graphics.getBitmapHeight(1114) * 2);
                MatrixStack.scale(2.0F);
                // Icon offsets are applied after the scale, so the icons stay aligned with the
                // doubled background.
                MatrixStack.translate(this.iconPositions[i * 2], this.iconPositions[i * 2 + 1]);
                MatrixStack.drawTile(frame);
                MatrixStack.popMatrix();
                Graphics.setMode(1);
            }
        }

        this.rootScene.draw(0, 0);
        if (this.state != 4 && this.state != 1) {
            if (this.state == 2) {
                for(int lane = 0; lane < this.laneCount; ++lane) {
                    int y = ScreenLayout.panelLeftEdge() + 0;
                    if (this.flashTimers[lane] > 0) {
                        // A flash of 200 pushes the tower down 10 pixels, and a flash of 400
                        // pushes it down 20.
                        y += (int)(this.flashTimers[lane] / 200.0F * 10.0F);
                    }

                    int dx = 0;
                    if (lane == 3) {
                        dx = 33;
                        // Lane 3 uses a fixed y and a sideways offset, which replaces the panel
                        // edge and any flash offset.
                        y = 70;
                    }

                    // towers shake once lives have been lost
                    int shake = 0;
                    if (this.missed == 1) {
                        shake = 1;
                    } else if (this.missed == 2) {
                        shake = 3;
                    }

                    // Shake applies only when timeLeft is a multiple of 80, which is every fourth
                    // play update, and moves the tower by a random amount around zero.
                    if (shake > 0 && this.timeLeft % 80 == 0) {
                        dx += SystemUtils.randomInt((shake + 1) * 2) - shake;
                        y += SystemUtils.randomInt((shake + 1) * 2) - shake;
                    }

                    // The lane glow alpha goes into the top byte of the ARGB color.
                    Graphics.setArgbColor((this.alphas[lane] << 24) + this.colors[lane]);
                    Graphics.drawPixel(1164, this.laneX[lane] - Graphics.getBitmapWidth(1164) / 2 + dx, y + 200 - Graphics.getBitmapHeight(1164) + 63);
                    Graphics.setArgbColor(-1);
                    Graphics.drawPixel(this.towerSprites[lane], this.laneX[lane] - Graphics.getBitmapWidth(this.towerSprites[lane]) / 2 + dx, y + 200);
                    if (lane == 3) {
                        dx += 10;
                        y += 20;
                        if (this.flashTimers[lane] <= 0) {
                            Graphics.drawPixel(1118, dx + (this.laneX[lane] - Graphics.getBitmapWidth(this.towerSprites[lane]) / 2), y + 200 - 94);
                        } else {
                            // A flash of 399 down to 267 maps to case 2, 266 down to 134 to case
                            // 1, and 133 down to 1 to case 0. A full flash of 400 maps to 3, so no
                            // overlay is drawn on that step.
                            switch(this.flashTimers[lane] * 3 / 400) {
                                case 0:
                                case 2:
                                    Graphics.drawPixel(1119, dx + (this.laneX[lane] - Graphics.getBitmapWidth(this.towerSprites[lane]) / 2), y + 200 - 94);
                                    break;
                                case 1:
                                    Graphics.drawPixel(1120, dx + (this.laneX[lane] - Graphics.getBitmapWidth(this.towerSprites[lane]) / 2), y + 200 - 94);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }

                this.particles.draw();

                // All enemies are drawn before any effects, so the effects overlay every lane.
                for(int lane = 0; lane < this.laneCount; ++lane) {
                    for(int j = 0; j < this.enemyLanes[lane].size(); ++j) {
                        ((FloatingSprite)this.enemyLanes[lane].get(j)).draw();
                    }
                }

                for(int lane = 0; lane < this.laneCount; ++lane) {
                    for(int j = 0; j < this.enemyLanes[lane].size(); ++j) {
                        ((FloatingSprite)this.enemyLanes[lane].get(j)).drawEffects();
                    }
                }

                for(int lane = 0; lane < this.laneCount; ++lane) {
                    Graphics.drawPixel(this.baseSprites[lane], this.laneX[lane] - Graphics.getBitmapWidth(this.baseSprites[lane]) / 2, ScreenLayout.panelLeftEdge() + 238);
                }

                for(int lane = 0; lane < this.laneCount; ++lane) {
                    if (this.cooldowns[lane] > 0) {
                        // A cooldown of 500 shows frame 0, and a cooldown of 20 shows 480 * 6 /
                        // 500 = 5, the last frame.
                        int frame = (500 - this.cooldowns[lane]) * this.explosionFrames.length / 500;
                        Graphics.drawPixel(this.explosionFrames[frame], this.laneX[lane] - Graphics.getBitmapWidth(this.explosionFrames[frame]) / 2, ScreenLayout.panelLeftEdge() + 280);
                    }
                }
            }

            if (this.state != 4) {
                this.messageBox.draw();
            }

            Graphics.drawTextLine(1, LocalizedFormat.formatWithInt(126, this.score), Graphics.getScreenWidth() / 3, 5);
            int lifeX = Graphics.getScreenWidth() - 144;

            // One marker is drawn per outstanding miss, stepping 26 pixels to the left each time.
            for(int i = 0; i < this.missed; ++i) {
                Graphics.drawPixel(1130, lifeX, 5);
                lifeX -= 26;
            }

            Graphics.drawPixel(1129, Graphics.getScreenWidth() - 161 - 40, 0);
            if (this.multiplier > 1) {
                // The bar is 70 pixels long at multiplier 20 and 35 pixels long at 10. It is drawn
                // one column at a time and then capped by an end piece.
                int barLength = 70 * this.multiplier / 20;
                int barX = Graphics.getScreenWidth() - 117;

                for(int i = 0; i < barLength; ++i) {
                    Graphics.drawPixel(1131, barX, 4);
                    ++barX;
                }

                Graphics.drawPixel(1132, barX, 4);
                String comboText = LocalizedFormat.formatWithInt(127, this.multiplier);
                Graphics.drawTextLine(1, comboText, Graphics.getScreenWidth() - Graphics.measureText(1, comboText) - 50, 6);
            }

            // The remaining time is shown in whole seconds, rounded down.
            int secondsLeft = this.timeLeft / 1000;
            String[] args = new String[]{"" + secondsLeft};
            Graphics.drawTextLine(1, LocalizedFormat.formatWithArray(131, args), 0, 5);
            this.messages.draw(0);
        }

    }
}
