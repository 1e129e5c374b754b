/*
 * Runs a timed 3x3 tap-and-swipe minigame in which each cell holds a type rolled by weights that
 * shift as time runs out. restart() loads a difficulty row and builds the board and HUD, touch and
 * pointer input feed hitCell() or swipe handling, and update() advances every timer in 20 ms
 * steps. Types 0, 1, 2 and 7 fill five slots, a type 6 cell arms lockTimer so update() later
 * scores those slots in collectCombo(), and type 3, 4 and 5 cells change the clock. At time-out
 * the score is stored per mode and handed to the room screen with a 0–100 rating by submitScore().
 */
package unnamed;

import android.util.FloatMath;

public final class BoardScreen extends GameState {
	/**
	 * Index of the chosen variant (0, 1 or 2), used for bestScores, the difficulty clamp in
	 * restart() and the result id passed in submitScore().
	 */
	public static int mode;

	/**
	 * 1 after restart() with the HUD shown, 2 while playing, 3 after the clock ran out, 4 after
	 * finishGame(); update() and draw() also handle 5.
	 */
	private int state;
	/**
	 * Remaining play time in milliseconds; update() takes 20 off per call in state 2 and cell hits
	 * add or remove time.
	 */
	private int timeLeft;
	private int maxTime;
	private int levelStartTime;
	private int slowTimeThreshold;
	private int fastTimeThreshold;
	/**
	 * Elapsed milliseconds, 20 per update(); levelStartTime records it when the round ends so
	 * states 3's delays can be measured.
	 */
	private int frameTicks;
	private int score;
	private int baseScore;
	private int pointsTypeA;
	private int pointsTypeB;
	private int pointsTypeC;
	private int penaltyTypeD;
	private int bonusTypeD;
	private int penaltyTypeE;
	private int bonusTypeE;
	private int minScore;
	private int maxScore;
	private int touchDownX;
	private int touchDownY;
	private int dragX;
	private int dragY;
	/**
	 * Number of filled slots (0..5); it is also the next slot index, and collectCombo() resets it
	 * to 0.
	 */
	private int placedCount;
	/**
	 * Counts down from 250 after a type 6 hit; while above zero new slot items are refused, and
	 * when it drops below zero update() runs collectCombo().
	 */
	private int lockTimer;
	/**
	 * Counts down from 1000 after a bomb; while above zero hitCell() and swipes do nothing and
	 * draw() plays the explosion frames at lastCell.
	 */
	private int shuffleTimer;
	private int lastCell;
	private int lockedCell;
	private int currentTier;
	/**
	 * Counts refreshCell() calls in a row that left no type 6 cell on the board; past 2 the next
	 * rolled cell is forced to type 6.
	 */
	private int bombStreak;
	private int bonusTime;
	private int cellLimit;
	private boolean pendingLock;
	private boolean won;

	/**
	 * Per-type roll weights at full time and at zero time; refreshCell() blends between them, and
	 * restart() replaces both from resource ids in the level row.
	 */
	private int[] minWeights = new int[7];
	private int[] maxWeights = new int[7];
	/**
	 * Type (0..7) of each of the nine cells, indexed row * 3 + col.
	 */
	private int[] cellTypes = new int[9];
	/**
	 * Per-cell age in milliseconds; refreshCell() sets it to -1000 so a new cell fades in and
	 * cannot be hit until it reaches 0.
	 */
	private int[] cellTimers = new int[9];
	/**
	 * Type held in each of the five slots, -1 when empty.
	 */
	private int[] slotTypes = new int[5];
	/**
	 * Per-slot delay (250 ms on fill) before draw() shows the item, leaving time for the flying
	 * effect.
	 */
	private int[] slotCooldowns = new int[5];
	public static int[] bestScores = new int[3];
	/**
	 * Score multiplier indexed by the number of point-giving slot items minus one, so 1 item
	 * scores ×10 and 5 score ×40.
	 */
	private static final int[] comboMultipliers = {10, 12, 15, 20, 40};
	private CellSprite[] cellSprites = new CellSprite[9];
	private Panel[] cellGroups = new Panel[9];
	private Panel rootPanel;
	private Panel boardPanel;
	private Panel hudGroup;
	private Sprite timerBar;
	private Sprite glowSprite;
	private TextSprite textSprite;
	private MessageBox messageBox;
	private EventQueue eventQueue;
	private ParticleSystem particles;
	private long lastSoundTime;
	private int[] medalColors;
	private int[] scoreThresholds;
	private RoomScreen gameScreen;
	public static int unlockCost;
	/**
	 * Image id for each cell type 0..7; updateSprites() and the slot drawing index it by cellTypes
	 * or slotTypes.
	 */
	public static final int[] cellSpriteIds = {
		0x430, 0x24f, 0x431, 0x432, 0x250, 0x433, 0x434, 0x435};
	/**
	 * Fixed pool of running animations; a new one takes the first null entry and is silently
	 * dropped when all 20 are in use, and update() frees entries whose update() returns false.
	 */
	private CellEffect[] effects = new CellEffect[20];

	public BoardScreen(ScreenHost screenHost) {
		super(8, screenHost);
	}

	/**
	 * Centre of a cell on screen for axis 0 (x) or other (y), with cells cellSize = height / 4
	 * wide and the grid centred horizontally. Example: width 800, height 480, cell 4 gives
	 * cellSize 120, x = 400 - 180 + 120 + 60 = 400 and y = 120 + 60 + 60 = 240; the extra cellSize
	 * / 2 on y is added only to the returned value.
	 */
	static int cellScreenPos(int cell, int axis) {
		int cellSize = midano.system.Graphics.getHeight() / 4;
		int x = midano.system.Graphics.getWidth() / 2 - cellSize * 3 / 2 + cell % 3 * cellSize + cellSize / 2;
		int y = cell / 3 * cellSize + cellSize / 2;
		return axis == 0 ? x : y + cellSize / 2;
	}

	/**
	 * Picks the effect sound for a cell type; types 1 and 7 share one sound and types outside 0..7
	 * play nothing.
	 */
	private static void playCellSound(int cellType) {
		switch (cellType) {
			case 0:
				SoundManager.startSound(39);
				return;
			case 1:
			case 7:
				SoundManager.startSound(41);
				return;
			case 3:
				SoundManager.startSound(43);
				return;
			case 4:
				SoundManager.startSound(1);
				return;
			case 5:
				SoundManager.startSound(44);
				return;
			case 6:
				SoundManager.startSound(40);
				return;
			case 2:
				SoundManager.startSound(42);
				return;
			default:
				return;
		}
	}

	/**
	 * Applies a tap or a leftward swipe to one cell and rerolls it; nothing happens while a bomb
	 * shuffle is running. hit is set only for outcomes that should chain: two hits within 500 ms
	 * spawn an extra particle burst, and any other outcome resets lastSoundTime so the next hit
	 * cannot chain.
	 */
	private void hitCell(int cell) {
		if (shuffleTimer <= 0) {
			boolean hit = false;
			int cellType = cellTypes[cell];
			playCellSound(cellType);
		switch (cellType) {
			case 0:
			case 1:
			case 2:
			case 7:
				// Slot items are accepted only when a slot is free and no combo is waiting to be
				// scored; otherwise the cell keeps its type and only the sound plays.
				if (placedCount < 5 && lockTimer <= 0) {
					int effectIdx;
					int sparkleType;
					boolean skipParticle = cellType == 2;
					if (!skipParticle) {
						int px = cellScreenPos(cell, 0);
						int py = cellScreenPos(cell, 1);
						int count = 0;
						for (int i = 0; i < 5; i++) {
							if (slotTypes[i] == 2) {
								count++;
							}
						}
						// Sparkle id grows with the number of non-type-2 items already placed,
						// e.g. 3 placed of which 1 is type 2 gives 1111; type 2 items themselves
						// spawn no sparkle.
						sparkleType = (placedCount - count) + 1109;
						particles.spawn(px, py, sparkleType);
						hit = true;
					}
					slotTypes[placedCount] = cellType;
					slotCooldowns[placedCount] = 250;
					effectIdx = 0;
					while (effectIdx < 20) {
						if (effects[effectIdx] == null) {
							effects[effectIdx] = new CellEffect(cell, placedCount, 0, 0, cellTypes, slotTypes);
							break;
						}
						effectIdx++;
					}
					placedCount++;
					// Once the fifth slot fills, type 6 cells are highlighted to show the combo
					// can be cashed.
					if (placedCount == 5) {
						for (int i = 0; i < 9; i++) {
							if (cellTypes[i] == 6) {
								cellSprites[i].setHighlighted(true);
							}
						}
					}
					refreshCell(cell);
					break;
				}
				break;
			case 3:
				// Time gained shrinks linearly with cell age: baseScore 2000, cellLimit 5000 and
				// age 1000 give 2000 * 4000 / 5000 = 1600 ms, shown as "+1.6s".
				int extraTime = baseScore * (cellLimit - cellTimers[cell]) / cellLimit;
				timeLeft += extraTime;
				refreshCell(cell);
				String msg = "+" + (extraTime / 1000) + "." + (extraTime % 1000 / 100) + "s";
				int labelX = cellScreenPos(cell, 0);
				int labelY = cellScreenPos(cell, 1);
				eventQueue.add(new FlyingLabel(0, msg,
						labelX - midano.system.Graphics.stringWidth(1, msg) / 2, labelY, labelX - midano.system.Graphics.stringWidth(1, msg) / 2,
						labelY - 50));
				hit = true;
				break;
			case 4:
			case 5:
				// Both hazard types cost time; type 4 also rerolls the whole board through
				// triggerBomb(), type 5 only its own cell.
				timeLeft -= cellType == 4 ? penaltyTypeD : penaltyTypeE;
				if (cellType == 4) {
					triggerBomb(cell);
				} else {
					refreshCell(cell);
				}
				break;
			case 6:
				// Arms the combo: update() calls collectCombo() once lockTimer passes zero, using
				// lockedCell to place the score labels.
				lockTimer = 250;
				for (int i = 0; i < 9; i++) {
					cellSprites[i].setHighlighted(false);
				}
				pendingLock = true;
				lockedCell = cell;
				int effectIdx = 0;
				while (effectIdx < 20) {
					if (effects[effectIdx] == null) {
						effects[effectIdx] = new CellEffect(cell, placedCount, 0, 0, cellTypes, slotTypes);
						break;
					}
					effectIdx++;
				}
				refreshCell(cell);
				// With full slots the rerolled lock cell becomes type 7, a slot item, instead of
				// whatever was rolled.
				if (placedCount >= 5) {
					cellTypes[cell] = 7;
				}
				hit = true;
		}
			if (hit) {
				if (midano.system.SystemUtils.getTime() - lastSoundTime < 500L) {
					int px = cellScreenPos(cell, 0);
					int py = cellScreenPos(cell, 1);
					particles.spawnBurst(px, py);
				}
				lastSoundTime = midano.system.SystemUtils.getTime();
			} else {
				lastSoundTime = -500L;
			}
			updateSprites();
		}
	}

	/**
	 * Starts the 1000 ms shuffle, gives every other cell a fly-away effect whose direction is its
	 * column and row offset from the bomb, and rerolls all nine cells including the bomb's own.
	 * timeLeft is not changed here, so the penalty applies only when a bomb is hit in hitCell().
	 */
	private void triggerBomb(int lastCellIndex) {
		shuffleTimer = 1000;
		playCellSound(4);
		int col = lastCellIndex % 3;
		int row = lastCellIndex / 3;
		for (int i = 0; i < 9; i++) {
			if (i != lastCellIndex) {
				int c = i % 3;
				int r = i / 3;
				int dx = c - col;
				int dy = r - row;
				for (int s = 0; s < 20; s++) {
					if (effects[s] == null) {
						effects[s] = new CellEffect(i, -1, dx, dy, cellTypes, slotTypes);
						break;
					}
				}
			}
			refreshCell(i);
		}
		lastCell = lastCellIndex;
	}

	/**
	 * Rerolls one cell by weighted random choice and restarts its fade-in. Each weight moves
	 * linearly from minWeights to maxWeights as the clock runs down: a weight with min 20 and max
	 * 60 is 40 at half time. A random value below the weight total is then matched to the type
	 * whose cumulative range contains it.
	 */
	private void refreshCell(int cell) {
		int t = 0;
		int[] types = cellTypes;
		int[] c = new int[7];
		int i = 0;
		// Elapsed fraction of the round, clamped to 0..1 because bonuses can push timeLeft above
		// maxTime and the clock can go below zero.
		float t2 = (float) (maxTime - timeLeft) / maxTime;
		if (t2 > 1.0f) {
			t2 = 1.0f;
		}
		if (t2 < 0.0f) {
			t2 = 0.0f;
		}
		while (i < 7) {
			c[i] = (int) ((maxWeights[i] * t2) + (minWeights[i] * (1.0f - t2)));
			i++;
		}
		int i2 = 0;
		for (int j = 0; j < 7; j++) {
			t += c[j];
		}
		int r = midano.system.SystemUtils.randomInt(t);
		t = 0;
		// Find type based on random value r
		int type = 6; // fallback
		for (i2 = 0; i2 < 7; i2++) {
			if (r >= t && r < t + c[i2]) {
				type = i2;
				break;
			}
			t += c[i2];
		}
		types[cell] = type;
		cellTimers[cell] = -1000;
		bombStreak++;
		// Any type 6 cell on the board, including the one just rolled, resets the streak; this
		// keeps a lock cell from staying absent for more than two rerolls.
		for (int i12 = 0; i12 < 9; i12++) {
			if (cellTypes[i12] == 6) {
				bombStreak = 0;
			}
		}
		if (bombStreak > 2) {
			cellTypes[cell] = 6;
		}
		// The null check covers the first restart(), which rolls cells before any sprites exist.
		if (cellSprites[cell] != null) {
			cellSprites[cell].setHighlighted(false);
			if (cellTypes[cell] == 6 && placedCount == 5) {
				cellSprites[cell].setHighlighted(true);
			}
		}
	}

	private void updateSprites() {
		for (int i = 0; i < 9; i++) {
			cellSprites[i].setImage(cellSpriteIds[cellTypes[i]]);
		}
	}

	/**
	 * Ends play into state 4: the HUD returns, cells and glow are hidden and all sound stops.
	 */
	private void finishGame() {
		hudGroup.setVisible(true);
		state = 4;
		for (int i = 0; i < 9; i++) {
			cellSprites[i].setVisible(false);
		}
		glowSprite.setVisible(false);
		SoundManager.stopEffects();
		SoundManager.stopAllMusic();
	}

	/**
	 * Stores a new best for this mode and reports the score scaled into 0..100 between the level's
	 * minScore and maxScore. Example: minScore 100, maxScore 1100 and score 600 give 500 * 100 /
	 * 1000 = 50.
	 */
	private void submitScore() {
		RoomScreen screen = (RoomScreen) host.getScreen(2);
		if (score > bestScores[mode]) {
			bestScores[mode] = score;
		}
		int pct = (score - minScore) * 100 / (maxScore - minScore);
		if (pct < 0) {
			pct = 0;
		}
		if (pct > 100) {
			pct = 100;
		}
		screen.showMinigameResult(7 + mode, score, pct);
		host.closeScreen();
	}

	/**
	 * Scores the filled slots: each type 0, 1 or 7 item adds its level points, type 2 items add
	 * none but are counted, and every filled slot flies off with an effect delayed by its
	 * position. The sum is multiplied by comboMultipliers for the number of scoring items.
	 * Example: five slots with one type 2 use index 5 - 1 - 1 = 3, so ×20, and the full row also
	 * adds bonusTime.
	 */
	private void collectCombo() {
		playCellSound(6);
		int points = 0;
		int timeBonus = 0;
		for (int i = 0; i < 5; i++) {
			if (slotTypes[i] == 0) {
				points += pointsTypeA;
			}
			if (slotTypes[i] == 1) {
				points += pointsTypeB;
			}
			if (slotTypes[i] == 7) {
				points += pointsTypeC;
			}
			if (slotTypes[i] == 2) {
				timeBonus++;
			}
			if (slotTypes[i] < 0) {
			} else {
				for (int j = 0; j < 20; j++) {
					if (effects[j] == null) {
						effects[j] = new CellEffect(-1, i, 0, (5 - i) * 50, cellTypes, slotTypes);
						break;
					}
				}
			}
			slotTypes[i] = -1;
		}
		if (placedCount - timeBonus > 0) {
			// Skipped when every placed item was type 2 or nothing was placed, so the index never
			// goes below 0.
			points *= comboMultipliers[placedCount - 1 - timeBonus];
		}
		int labelX = cellScreenPos(lockedCell, 0) + 40;
		int labelY = cellScreenPos(lockedCell, 1) - 40;
		if (placedCount == 5) {
			timeLeft += bonusTime;
			String msg = "+" + (bonusTime / 1000) + "." + (bonusTime % 1000 / 100) + "s";
			eventQueue.add(new FlyingLabel(msg, labelX - midano.system.Graphics.stringWidth(2, msg) / 2, labelY + 30,
					labelX - midano.system.Graphics.stringWidth(2, msg) / 2, labelY + 30 - 100, 0xFFFFFF));
		}
		score += points;
		// Three or more scoring items play the bigger reward sound; fewer play the smaller one
		// only if points were earned.
		if (placedCount - 1 - timeBonus > 1) {
			SoundManager.startSound(13);
		} else if (points > 0) {
			SoundManager.startSound(12);
		}
		placedCount = 0;
		String ptMsg = "+" + points;
		// The label colour index is 0, 1 or 2 as points pass each threshold from restart(); the
		// second threshold is the larger one whenever pointsTypeA is positive.
		int medalIdx = 0;
		if (points > scoreThresholds[0]) {
			medalIdx = 1;
		}
		if (points > scoreThresholds[1]) {
			medalIdx++;
		}
		eventQueue.add(new FlyingLabel(ptMsg,
				labelX - midano.system.Graphics.stringWidth(2, ptMsg) / 2, labelY, labelX - midano.system.Graphics.stringWidth(2, ptMsg) / 2,
				labelY - 100, medalColors[medalIdx]));
	}

	@Override
	public final void setup() {
	}

	@Override
	public final void onPointer(int keyCode, int deviceType, int button) {
		// Back input: during play it ends the session into state 4; otherwise it leaves,
		// submitting the score only if play was ever started.
		if ((deviceType == 8 || button == 13) && keyCode == 49) {
			if (state == 2) {
				finishGame();
			} else if (won) {
				submitScore();
			} else {
				host.closeScreen();
			}
		}
	}

	/**
	 * Resets all round state from the level data and rebuilds the board and HUD; it must run
	 * before update() or draw(), which use the panels, queues and timers created here.
	 */
	@Override
	public final void restart() {
		gameScreen = (RoomScreen) host.getScreen(2);
		gameScreen.loadPetSprites(gameScreen.getCurrencyState().getColorIndex());
		frameTicks = 0;
		currentTier = 0;
		lastSoundTime = -500L;
		int[] levelData = midano.system.ResourceManager.getIntArray(11);
		// Difficulty row comes from the pet's stored value minus one, clamped per mode: mode 0 to
		// at most 4, mode 1 to 5..7, mode 2 to at least 8. Example: a value of 3 gives 2, which
		// mode 1 raises to 5.
		int difficulty = ((RoomScreen) host.getScreen(2)).getCurrencyState().getDefault(2) - 1;
		if (mode == 0) {
			difficulty = MathUtil.min(difficulty, 4);
		}
		if (mode == 1) {
			difficulty = MathUtil.min(difficulty, 7);
			difficulty = MathUtil.max(difficulty, 5);
		}
		if (mode == 2) {
			difficulty = MathUtil.max(difficulty, 8);
		}
		// Each difficulty row holds 14 ints: the time limit, three item point values, the
		// time-cell amount, hazard penalties and bonuses, the full-row time bonus, two
		// weight-table resource ids and the score range.
		int levelOffset = difficulty * 14;
		maxTime = levelData[levelOffset + 0];
		baseScore = levelData[levelOffset + 4];
		penaltyTypeD = levelData[levelOffset + 5];
		pointsTypeA = levelData[levelOffset + 1];
		pointsTypeB = levelData[levelOffset + 2];
		pointsTypeC = levelData[levelOffset + 3];
		bonusTypeD = levelData[levelOffset + 6];
		penaltyTypeE = levelData[levelOffset + 7];
		bonusTypeE = levelData[levelOffset + 8];
		bonusTime = levelData[levelOffset + 9];
		minWeights = midano.system.ResourceManager.getIntArray(levelData[levelOffset + 10]);
		maxWeights = midano.system.ResourceManager.getIntArray(levelData[levelOffset + 11]);
		minScore = levelData[levelOffset + 12];
		maxScore = levelData[levelOffset + 13];
		placedCount = 0;
		timeLeft = maxTime;
		slowTimeThreshold = 5000;
		fastTimeThreshold = 2500;
		score = 0;
		lockTimer = 0;
		shuffleTimer = 0;
		cellLimit = 5000;
		// maxTime and timeLeft are already set so the first rolls use the starting weights; the
		// timers then override refreshCell()'s -1000 so cells appear one by one, cell 0 after 500
		// ms and cell 8 after 4500 ms.
		for (int i = 0; i < 9; i++) {
			refreshCell(i);
			cellTimers[i] = -(i + 1) * 500;
		}
		// The centre cell always starts as a lock cell.
		cellTypes[4] = 6;
		for (int i = 0; i < 5; i++) {
			slotTypes[i] = -1;
		}
		for (int i = 0; i < 20; i++) {
			effects[i] = null;
		}
		rootPanel = new Panel();
		int cellSize = midano.system.Graphics.getHeight() / 4;
		boardPanel = new Panel();
		CellButton[] bgTiles = new CellButton[9];
		for (int col = 0; col < 3; col++) {
			for (int row = 0; row < 3; row++) {
				int idx = row * 3 + col;
				cellGroups[idx] = new Panel();
				bgTiles[idx] = new CellButton();
				// Ids 108..116 let onTouch() map a hit back to cell index id - 108.
				bgTiles[idx].setId(108 + idx);
				bgTiles[idx].setSize(80, 80);
				cellSprites[idx] = new CellSprite();
				cellSprites[idx].setBlinkMode(0);
				cellGroups[idx].add(bgTiles[idx], 0, 0);
				cellGroups[idx].add(cellSprites[idx], 32768, 32768);
				cellGroups[idx].setSize(80, 80);
				// Columns and rows are placed at 0, 32768 and 65536 on the board's 65536 scale,
				// matching the row * 3 + col index used everywhere else.
				boardPanel.add(cellGroups[idx], 65536 * col / 2, 65536 * row / 2);
			}
		}
		boardPanel.setSize(cellSize * 3, cellSize * 3);
		rootPanel.add(boardPanel, 32768, 32768, 0, 0);
		// Id 128 ends the session through onTouch(); 127 on timerBar leaves the screen and 129 on
		// textSprite starts or resumes play.
		glowSprite = new Sprite(128);
		glowSprite.setImages(637, 638);
		rootPanel.add(glowSprite, 65536, 65536, -8, -8);
		hudGroup = new Panel();
		FrameImage hudBackground = new FrameImage(632);
		hudBackground.pack();
		hudGroup.add(hudBackground, 0, 0);
		hudGroup.add(new ImageWidget(1104), 0, 0, 50, -15);
		timerBar = new Sprite(127);
		timerBar.setImages(637, 638);
		hudGroup.add(timerBar, 65536, 0, -10, 5);
		textSprite = new TextSprite(129);
		textSprite.setText(3, midano.system.ResourceManager.getString(13));
		textSprite.setImages(639, 640);
		textSprite.setOverlayColor(641);
		textSprite.setTextColor(0xFF000000);
		textSprite.setBadges(0, 674);
		hudGroup.add(textSprite, 65536, 65536, -8, -8);
		TextLayout bestLayout = new TextLayout();
		MarkupParser parser = new MarkupParser();
		bestLayout.setScale(1);
		parser.parse(bestLayout, LocalizedFormat.formatWithInt(133, bestScores[mode]));
		bestLayout.layout(hudBackground.getSize(0) - 8 - 8, false);
		BoundSprite bestLabel = new BoundSprite(bestLayout);
		hudGroup.add(bestLabel, 0, 0, 16, 40);
		String modeName = midano.system.ResourceManager.getString(224 + mode + 259);
		Label modeLabel = new Label(LocalizedFormat.formatWithString(224, modeName), 1);
		hudGroup.add(modeLabel, 0, 0, hudBackground.getSize(0) >> 1, 40);
		int barY = 40 + (midano.system.Graphics.getFontHeight(1) - midano.system.Graphics.getImageHeight(621) >> 1);
		hudGroup.add(new ImageWidget(621), 0, 0, (hudBackground.getSize(0) >> 1) - midano.system.Graphics.getImageWidth(621), barY);
		int[] colorMap = new int[]{1, 2};
		for (int i = 0; i < 3; i++) {
			Panel tab = new Panel();
			ImageWidget tabFrame = new ImageWidget(1108);
			tabFrame.pack();
			tab.add(tabFrame, 0, 0);
			tab.add(new ImageWidget(1105 + i), 32768, 65536, 0, 0);
			TextLayout tabLayout = new TextLayout();
			tabLayout.setScale(1);
			parser.setFontMap(colorMap);
			parser.parse(tabLayout, midano.system.ResourceManager.getString(219 + i));
			tabLayout.layout(tabFrame.getSize(0) - 8, true);
			BoundSprite tabLabel = new BoundSprite(tabLayout);
			tab.add(tabLabel, 32768, 0, 0, 4);
			tab.setSize(tabFrame.getSize(0), tabFrame.getSize(1));
			int offY = i == 1 ? 24 : 0;
			hudGroup.add(tab, 65536 * i / 2, 32768, (1 - i) * 8, offY);
		}
		TextLayout hintLayout = new TextLayout();
		hintLayout.setScale(1);
		parser.parse(hintLayout, midano.system.ResourceManager.getString(223));
		hintLayout.layout(midano.system.Graphics.getImageWidth(1108), true);
		BoundSprite hintLabel = new BoundSprite(hintLayout);
		hudGroup.add(hintLabel, 32768, 65536, 0, -8);
		hudGroup.setSize(hudBackground.getSize(0), hudBackground.getSize(1));
		textSprite.setText(3, midano.system.ResourceManager.getString(14));
		rootPanel.add(hudGroup, 32768, 32768);
		rootPanel.setSize(midano.system.Graphics.getWidth(), midano.system.Graphics.getHeight());
		for (int i = 0; i < 9; i++) {
			bgTiles[i].setSize(80, 80);
		}
		updateSprites();
		eventQueue = new EventQueue();
		particles = new ParticleSystem();
		// State 1 keeps the cells hidden until the start button (id 129) is pressed.
		state = 1;
		for (int i = 0; i < 9; i++) {
			cellSprites[i].setVisible(false);
		}
		glowSprite.setVisible(false);
		messageBox = new MessageBox();
		won = false;
		SoundManager.stopMusic();
		SoundManager.stopEffects();
		SoundManager.setKeyMapping(0);
		SoundManager.restoreVolumes();
		medalColors = new int[]{0xFF9A41, 0xFFEC18, 0x73FF1E};
		// Thresholds equal three type-A items at the ×15 multiplier and five type-A items at ×40.
		scoreThresholds = new int[]
				{comboMultipliers[2] * pointsTypeA * 3, comboMultipliers[4] * pointsTypeA * 5};
		frameTicks = 0;
	}

	@Override
	public final void onKey(int keyCode) {
		// Key 19 ends the session the same way as the finish button.
		if (keyCode == 19) {
			finishGame();
		}
	}

	@Override
	public final void onTouch(int keyCode, int x, int y) {
		RoomScreen.flagInputHandled();
		if (state == 3) {
			// After the round ends, a release is ignored for 2500 ms so a tap meant for the board
			// does not skip the result message.
			if (frameTicks - levelStartTime > 2500 && keyCode == 65) {
				submitScore();
			}
		} else {
			if (keyCode == 64) {
				touchDownX = x;
				touchDownY = y;
			}
			if (keyCode == 65 || keyCode == 67) {
				dragX = x;
				dragY = y;
			}
			int hit = rootPanel.hitTest(keyCode, x, y);
			if (hit != 0) {
				if (hit >= 108 && hit <= 116 && state != 4) {
					int cellIdx = hit - 108;
					// Cells still fading in (negative timer) ignore taps.
					if (cellTimers[cellIdx] >= 0) {
						hitCell(cellIdx);
					}
				}
				if (hit == 127) {
					if (won) {
						submitScore();
					} else {
						host.closeScreen();
					}
				}
				if (hit == 129) {
					hudGroup.setVisible(false);
					state = 2;
					for (int i = 0; i < 9; i++) {
						cellSprites[i].setVisible(true);
					}
					glowSprite.setVisible(true);
					// The first start marks the room for saving, sets won, plays the music, shows
					// a message and charges unlockCost; later starts only resume the music.
					if (!won) {
						RoomScreen.saveOnReturn = true;
						won = true;
						SoundManager.playMusicForScene(37);
						messageBox.show(midano.system.ResourceManager.getString(216));
						textSprite.setText(midano.system.ResourceManager.getString(13));
						Pet pet = ((RoomScreen) host.getScreen(2)).getCurrencyState();
						pet.setFood(pet.getEnergy() - unlockCost);
						String label = midano.system.ResourceManager.getString(123);
						eventQueue.add(new FadingImage(label,
								hudGroup.bounds[0] + hudGroup.getSize(0) - midano.system.Graphics.stringWidth(2, label),
								hudGroup.bounds[1] + hudGroup.getSize(1) - midano.system.Graphics.getFontHeight(2),
								0xFFFFFF, true));
					} else {
						SoundManager.resumeMusic();
					}
				}
				if (hit == 128) {
					finishGame();
				}
				return;
			}
			if (keyCode != 65) {
				return;
			}
			int dx = dragX - touchDownX;
			int dy = dragY - touchDownY;
			// The squared swipe length must exceed a value scaled by the board width share.
			// Example: width 800 with a 160 px right panel gives 800 * 44 / 640 = 55, so a swipe
			// just over 7 px counts.
			if (state != 4 && shuffleTimer <= 0 && dx * dx + dy * dy > midano.system.Graphics.getWidth() * 44 / (midano.system.Graphics.getWidth() - ScreenLayout.rightPanelWidth())) {
				for (int i = 0; i < 9; i++) {
					// The cell is chosen by where the press began, converted into board
					// coordinates, not by where it was released.
					if (cellGroups[i].contains(touchDownX - boardPanel.bounds[0], touchDownY - boardPanel.bounds[1]) && cellTimers[i] >= 0) {
						// A leftward horizontal swipe collects a collectible cell; any other swipe throws the cell away
						boolean discard = !(MathUtil.abs(dx) > MathUtil.abs(dy) && dx < 0
								&& (cellTypes[i] >= 0 && cellTypes[i] <= 2 || cellTypes[i] == 6 || cellTypes[i] == 7
								|| cellTypes[i] == 3));
						boolean collect = !discard;
						// Hazard cells are never collected: any swipe on them earns their bonus
						// and throws them away.
						if (cellTypes[i] == 4 || cellTypes[i] == 5) {
							collect = false;
							int bonus = cellTypes[i] == 4 ? bonusTypeD : bonusTypeE;
							score += bonus;
							SoundManager.startSound(12);
							String msg = "+" + bonus;
							int px = cellScreenPos(i, 0);
							int py = cellScreenPos(i, 1);
							eventQueue.add(new FlyingLabel(0, msg,
									px - midano.system.Graphics.stringWidth(2, msg) / 2, py, px - midano.system.Graphics.stringWidth(2, msg) / 2, py - 50));
						}
						if (collect) {
							hitCell(i);
						} else {
							// Thrown-away cells fly in the swipe direction and are rerolled
							// without affecting score or time.
							for (int j = 0; j < 20; j++) {
								if (effects[j] == null) {
									effects[j] = new CellEffect(i, -1, dx, dy, cellTypes, slotTypes);
									break;
								}
							}
							refreshCell(i);
							updateSprites();
							SoundManager.startSound(45);
						}
					}
				}
			}
		}
	}

	@Override
	public final void update() {
		super.update();
		eventQueue.update();
		particles.update();
		rootPanel.update();
		frameTicks += 20;
		if (state != 4) {
			messageBox.update();
		}
		// In state 3 the result is submitted automatically 2000 ms after the clock ran out, unless
		// a tap already did it after 2500 ms.
		if (state == 3 && frameTicks - levelStartTime > 2000) {
			submitScore();
		}
		if (state == 5 && frameTicks > 500) {
			host.closeScreen();
		}
		for (int i = 0; i < 5; i++) {
			if (slotCooldowns[i] > 0) {
				slotCooldowns[i] -= 20;
			}
		}
		if (state == 2) {
			timeLeft -= 20;
			lockTimer -= 20;
			shuffleTimer -= 20;
			// Time-out stores the best score and shows the result message; cells stay visible
			// until the score is submitted.
			if (timeLeft <= 0) {
				for (int i = 0; i < cellSprites.length; i++) {
					cellSprites[i].setBlinkMode(0);
				}
				currentTier = 0;
				levelStartTime = frameTicks;
				state = 3;
				if (score > bestScores[mode]) {
					bestScores[mode] = score;
				}
				String msg = midano.system.ResourceManager.getString(217);
				String[] args = new String[]{score + ""};
				messageBox.show("{ac}" + msg + "{n}" + LocalizedFormat.formatWithArray(218, args));
			}
			// Blink mode follows remaining time: 0 above slowTimeThreshold, 1 down to
			// fastTimeThreshold, 3 below; currentTier keeps each switch from repeating every
			// frame.
			if (timeLeft > slowTimeThreshold && currentTier != 0) {
				for (int i = 0; i < cellSprites.length; i++) {
					cellSprites[i].setBlinkMode(0);
				}
				currentTier = 0;
			}
			if (timeLeft > 0 && timeLeft <= slowTimeThreshold && timeLeft > fastTimeThreshold
					&& currentTier != 1) {
				for (int i = 0; i < cellSprites.length; i++) {
					cellSprites[i].setBlinkMode(1);
				}
				currentTier = 1;
			}
			if (timeLeft > 0 && timeLeft <= fastTimeThreshold && currentTier != 3) {
				for (int i = 0; i < cellSprites.length; i++) {
					cellSprites[i].setBlinkMode(3);
				}
				currentTier = 3;
			}
			// pendingLock ensures only the lock hit that set lockTimer scores the slots, once.
			if (lockTimer < 0) {
				lockTimer = 0;
				if (pendingLock) {
					collectCombo();
				}
				pendingLock = false;
			}
			if (shuffleTimer < 0) {
				shuffleTimer = 0;
			}
			for (int i = 0; i < 9; i++) {
				cellTimers[i] += 20;
			}
			for (int i = 0; i < 9; i++) {
				if (cellTypes[i] == 4) {
					// A bomb cycles through three images every 40 ms, switches to two warning
					// images after 1500 ms and explodes by itself after 3000 ms.
					if (frameTicks / 40 % 3 == 0) {
						cellSprites[i].setImage(0x250);
					} else if (frameTicks / 40 % 3 == 1) {
						cellSprites[i].setImage(0x251);
					} else {
						cellSprites[i].setImage(0x252);
					}
					if (cellTimers[i] > 1500) {
						if (frameTicks / 40 % 2 == 0) {
							cellSprites[i].setImage(0x253);
						} else {
							cellSprites[i].setImage(0x254);
						}
					}
					if (cellTimers[i] > 3000) {
						triggerBomb(i);
						updateSprites();
					}
				}
				// A time cell flashes during its last 1500 ms and is rerolled once older than
				// cellLimit.
				if (cellTypes[i] == 3) {
					if (cellTimers[i] > cellLimit - 1500) {
						if (frameTicks / 40 % 2 == 0) {
							cellSprites[i].setImage(0);
						} else {
							cellSprites[i].setImage(0x432);
						}
					}
					if (cellTimers[i] > cellLimit) {
						refreshCell(i);
						updateSprites();
					}
				}
				// A negative timer gives the remaining fade-in delay to the sprite.
				if (cellTimers[i] < 0) {
					cellSprites[i].setFadeDelay(-cellTimers[i]);
				} else {
					cellSprites[i].setFadeDelay(0);
				}
			}
		}
		for (int i = 0; i < 20; i++) {
			if (effects[i] != null && !effects[i].update()) {
				effects[i] = null;
			}
		}
		GameState.flushResources();
	}

	@Override
	public final void draw() {
		int spriteW;
		int spriteH;
		midano.system.Graphics.setColor(-1);
		midano.system.Graphics.clearScreen(0xFFFFFF);
		int tileW = midano.system.Graphics.getImageHeight(1091);
		int tileH = midano.system.Graphics.getImageWidth(1091);
		for (int y = 0; y < midano.system.Graphics.getHeight(); y += tileW) {
			for (int x = 0; x < midano.system.Graphics.getWidth(); x += tileH) {
				midano.system.Graphics.drawImage(1091, x, y);
			}
		}
		int edgeY = midano.system.Graphics.getHeight() - midano.system.Graphics.getImageHeight(1092);
		midano.system.Graphics.drawImage(1092, 0, edgeY);
		while (edgeY > -midano.system.Graphics.getImageHeight(1097)) {
			edgeY -= midano.system.Graphics.getImageHeight(1097);
			midano.system.Graphics.drawImage(1097, 0, edgeY);
		}
		int edgeX = midano.system.Graphics.getHeight() - midano.system.Graphics.getImageHeight(1098);
		int screenY = midano.system.Graphics.getImageWidth(1092);
		while (screenY < midano.system.Graphics.getWidth()) {
			midano.system.Graphics.drawImage(1098, screenY, edgeX);
			screenY += midano.system.Graphics.getImageWidth(1098);
		}
		spriteW = midano.system.Graphics.getImageHeight(1093);
		spriteH = midano.system.Graphics.getImageWidth(1093);
		midano.system.Graphics.drawImage(1093, midano.system.Graphics.getWidth() - spriteH, midano.system.Graphics.getHeight() - spriteW);
		int fillEnd = (midano.system.Graphics.getHeight() - midano.system.Graphics.getImageHeight(1093) - midano.system.Graphics.getImageHeight(1095)
				+ midano.system.Graphics.getImageHeight(1094) / 2) / midano.system.Graphics.getImageHeight(1094);
		int startY = midano.system.Graphics.getHeight() - midano.system.Graphics.getImageHeight(1093);
		int rightX = midano.system.Graphics.getWidth() - midano.system.Graphics.getImageWidth(1094);
		for (int j = 0; j < fillEnd + 1; j++) {
			startY -= midano.system.Graphics.getImageHeight(1094);
			midano.system.Graphics.drawImage(1094, rightX, startY);
		}
		screenY = 0;
		while (screenY < midano.system.Graphics.getWidth()) {
			midano.system.Graphics.drawImage(1096, screenY, 0);
			screenY += midano.system.Graphics.getImageWidth(1096);
		}
		midano.system.Graphics.drawImage(1095, midano.system.Graphics.getWidth() - midano.system.Graphics.getImageWidth(1095), 0);
		midano.system.Graphics.drawImage(1099, 12, 11);
		midano.system.Graphics.drawImage(1100, midano.system.Graphics.getImageWidth(1092) * 2 / 5, midano.system.Graphics.getHeight() - midano.system.Graphics.getImageHeight(1100));
		midano.system.Graphics.drawImage(1101, midano.system.Graphics.getWidth() - 68, 0);
		// Bar height is 65 px at full time and shrinks with timeLeft. Example: half time gives
		// barH 32, drawn from y 36 + 33 = 69 with height 51; below 5000 ms the bar blinks every 80
		// ms.
		int barH = 65 * timeLeft / maxTime;
		if (barH > 65) {
			barH = 65;
		}
		int topY = 36 + (65 - barH);
		int bottomY = 36 + (65 - barH);
		int barPixel = 19 + barH;
		if (timeLeft >= 5000 || frameTicks / 80 % 2 == 0 || timeLeft <= 0) {
			midano.system.Graphics.drawImageRegion(1102, 0, topY, 68, barPixel, 0, midano.system.Graphics.getWidth() - 68, bottomY);
		}
		midano.system.Graphics.drawImage(1103, midano.system.Graphics.getWidth() - 66, 128);
		midano.system.Graphics.setColor(-1);
		int portX = ScreenLayout.panelLeftEdge() + 240;
		int frameIdx = (int) (midano.system.SystemUtils.getTicks() / 25L);
		// The pet plays the frames500 animation while a combo is pending, otherwise zeroFrame;
		// entry 6 of the frame is an image id where -1 draws nothing.
		int[] shapeFrame = lockTimer > 0 ? ShapeTables.frames500 : ShapeTables.zeroFrame;
		shapeFrame = (int[]) ShapeTables.frameTable.lookup(shapeFrame[frameIdx % shapeFrame.length]);
		int rowCount = shapeFrame[6];
		int colCount = shapeFrame[7];
		int color = ((RoomScreen) host.getScreen(2)).getCurrencyState().getColorIndex();
		if (rowCount != -1) {
			SpriteCache.drawSprite(rowCount, color + 12, colCount != 0 ? 2 : 0, 80, portX);
		}
		midano.system.Graphics.setColor(-1);
		int topic = 2;
		midano.system.Graphics.setMode(topic);
		midano.system.MatrixStack.push();
		midano.system.MatrixStack.setColor(-1996488705);
		midano.system.MatrixStack.translate(43.0F, ScreenLayout.panelLeftEdge() + 285);
		float pulse = 0.0F;
		// With full slots the lock button pulses: timeLeft 12340 gives 1234 % 100 = 34 and a scale
		// of 1.17, cycling every second of remaining time.
		if (placedCount >= 5) {
			pulse = (timeLeft / 10 % 100) * 0.005F;
		}
		midano.system.MatrixStack.scale(1.0F + pulse);
		midano.system.MatrixStack.draw(1076, -midano.system.Graphics.getImageWidth(1076) >> 1, -midano.system.Graphics.getImageHeight(1076) >> 1);
		midano.system.MatrixStack.pop();
		midano.system.Graphics.setMode(1);
		midano.system.Graphics.setColor(-1);
		int[] topBox = new int[]{314, 18, 50, 40};
		int[] scoreBox = new int[]{midano.system.Graphics.getWidth() - 66, 128, 66, 50};
		int[] bottomBox = new int[]{314, 142, 50, 40};
		FriendsPanel.drawTextScaled(1, midano.system.ResourceManager.getString(213), scoreBox, 32768, 32768, 0, -midano.system.Graphics.getFontHeight(1) / 2 - 4);
		FriendsPanel.drawTextScaled(1, score + "", scoreBox, 32768, 32768, 0, midano.system.Graphics.getFontHeight(1) / 2 + 4);
		rootPanel.draw(0, 0);
		particles.draw();
		eventQueue.draw(0);
		if (state == 2) {
			for (int i = 0; i < 5; i++) {
				// Slot items are drawn in a column at x 44, 47 px apart, once their fly-in delay
				// has passed.
				if (slotTypes[i] != -1 && slotCooldowns[i] <= 0) {
					int rowIndex = cellSpriteIds[slotTypes[i]];
					int spriteWidth = midano.system.Graphics.getImageWidth(rowIndex);
					int spriteHeight = midano.system.Graphics.getImageHeight(rowIndex);
					midano.system.Graphics.drawImage(cellSpriteIds[slotTypes[i]], 44 - (spriteWidth >> 1),
							38 - (spriteHeight >> 1) + i * 47);
				}
			}
			for (int j = 0; j < 20; j++) {
				if (effects[j] != null) {
					effects[j].draw();
				}
			}
		}
		if (state != 4) {
			messageBox.draw();
		}
		if (shuffleTimer > 0 && state == 2) {
			int targX = cellScreenPos(lastCell, 0);
			int targY = cellScreenPos(lastCell, 1);
			// Explosion frames run from 597 to 609 as shuffleTimer falls from 1000.
			int shuffleFrame = (1000 - shuffleTimer) * 13 / 1000 + 597;
			midano.system.Graphics.drawImage(shuffleFrame, targX - midano.system.Graphics.getImageWidth(597) / 2,
					targY - midano.system.Graphics.getImageHeight(597));
			// White flash for the first 250 ms of a shuffle. Since shuffleTimer moves in 20 ms
			// steps, the sine argument is always half an odd multiple of pi, so alpha alternates
			// between 63 and 0 each step.
			int bright = (int) ((FloatMath.sin((shuffleTimer - 750) / 20.0f * 3.1415927f) + 1.0d) / 2.0d * 255.0d) / 4;
			if (bright > 255) {
				bright = 255;
			}
			if (bright < 0) {
				bright = 0;
			}
			if (shuffleTimer < 750) {
				bright = 0;
			}
			midano.system.Graphics.setColor((bright << 24) + 0xFFFFFF);
			midano.system.Graphics.fillRect(0, 0, midano.system.Graphics.getWidth(), midano.system.Graphics.getHeight());
			midano.system.Graphics.setColor(-1);
		}
		if (state == 5) {
			// Black fade-in reaching full opacity at frameTicks 500.
			int fadeOut = frameTicks * 255 / 500;
			if (fadeOut > 255) {
				fadeOut = 255;
			}
			if (fadeOut < 0) {
				fadeOut = 0;
			}
			midano.system.Graphics.setColor(fadeOut << 24);
			midano.system.Graphics.fillRect(0, 0, midano.system.Graphics.getWidth(), midano.system.Graphics.getHeight());
			midano.system.Graphics.setColor(-1);
		}
	}

	@Override
	public final void onExit() {
		((RoomScreen) host.getScreen(2)).unloadPetSprites(gameScreen.getCurrencyState().getColorIndex());
		SoundManager.stopMusic();
		SoundManager.stopEffects();
	}
}
