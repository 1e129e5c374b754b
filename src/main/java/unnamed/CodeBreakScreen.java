/*
 * Runs a sequence-memory minigame. restart builds the scene and reads per-level tuning, and
 * generateAnswers deals random digits that draw shows while in PRESS. Button hits in LISTEN are
 * checked against those digits one at a time, and a finished or failed sequence moves to INPUT.
 * There a swipe, or a fling against a scroll edge, calls tickScore to score the sequence and deal
 * the next. update advances every timer by 20 ms per call, drains the shared time budget and ends
 * play in IDLE, which later reports through submitScore; the overlay pauses play and restores it
 * from lastState.
 */
package unnamed;

import android.util.FloatMath;
import midano.system.Graphics;
import midano.system.MatrixStack;
import midano.system.ResourceManager;
import midano.system.SystemUtils;

public final class CodeBreakScreen extends GameState
{
	/**
	 * Difficulty index 0 to 2, read by restart, draw and submitScore. It indexes bestScores and
	 * the eight-entry tuning rows, so it must be set before restart runs.
	 */
	public static int level = 0;
	/**
	 * Best score per level; being static, it outlives each screen instance.
	 */
	public static int[] bestScores = new int[3];
	/**
	 * Subtracted from the RoomScreen currency the first time the dial button closes the overlay.
	 */
	public static int scoreOffset;

	// game states
	private static final int TUNE = 1,
							 IDLE = 2,
							 DRAW = 3,
							 PRESS = 4,
							 LISTEN = 5,
							 INPUT = 6;

	private int[] tickColors;

	/**
	 * Sample points for the shake offset in draw, scaled by waveAmplitude.
	 */
	private static float[] waveTable =
	{
		0,	-1,  -0.2f,  0.5f,	1,	 0.7f,	0.1f, -0.3f,
		-0.7f, -0.6f,  -0.2f,  0.3f,  0.7f,  0.4f
	};

	/**
	 * Shake strength, raised when the scroll strikes an edge and pulled toward 0 by 0.5 each
	 * update.
	 */
	private static float waveAmplitude = 0;

	/**
	 * Sprite ids indexed by answer digit, so every answer value must stay below 5.
	 */
	private int[] buttonIds = new int[]{
		1051,
		1052,
		1053,
		1054,
		1055
	};

	private ImageWidget bgLayer;


	private EventQueue hud;
	private Panel scene;
	private Panel overlayScene;
	private Sprite hintSprite;
	private Sprite handleSprite;
	private TextSprite dialSprite;
	private MessageBox dialog;
	private boolean finished;
	private AnimatedSprite[] buttons = new AnimatedSprite[5];
	/**
	 * Fifteen slots hold any sequence, since roundLength is capped at 13.
	 */
	private int[] answers = new int[15];
	private int[] entered = new int[15];

	/**
	 * Shake level last applied to the buttons (0, 1 or 3), so setShakeLevel runs only when the
	 * tier changes.
	 */
	private int activeTier;
	/**
	 * Time-left bounds in ms: above tierHigh there is no shake, up to tierHigh level 1, and at or
	 * below tierLow level 3.
	 */
	private int tierHigh;
	private int tierLow;
	private int scale2;
	private int originX, originY;
	private TargetTracker pressTracker;
	private boolean wasScrolling = false;
	private boolean atEdge = false;
	private float scrollX, scrollVelocity, scrollTarget;
	private int state;
	/**
	 * State restored when the overlay closes; restart sets it to PRESS.
	 */
	private int lastState;
	private int targetScroll;
	/**
	 * Milliseconds since restart, advanced 20 per update; IDLE delays are measured from
	 * stateStartTime against it.
	 */
	private int timeNow;
	private int elapsed;
	/**
	 * While positive, the scroll eases toward targetScroll; when it runs out the scroll snaps
	 * there.
	 */
	private int pauseTimer;
	private int stateStartTime;
	private int currentScore;
	private int sequenceLength;
	private int stepTimer;
	private int inputIndex;
	private boolean wrongAnswer;
	private int flashTimer;
	private int roundLength;
	private int roundTimer;
	private int roundStep;
	private int[] hitFlashTimers;
	private int[] hitFrames;
	private int wobble = 0;
	private int wobbleDir = 1;
	private int digitCount;
	private int thresholdLow;
	private int thresholdHigh;
	private int thresholdMid;
	private int maxStep;
	private int stepSize;
	private int speed;
	private int baseSpeed;
	private int timeLeft;
	private int timeMax;


	public CodeBreakScreen(ScreenHost host)
	{
		super(7, host);
	}


	/**
	 * Deals count random digits below digitCount and resets the per-sequence timers. An already
	 * running pause is not lengthened.
	 */
	private void generateAnswers(int count)
	{
		for (int i = 0; i < count; i++)
		{
			answers[i] = SystemUtils.randomInt(digitCount);
		}

		wrongAnswer = false;
		elapsed = 0;
		stepTimer = 0;
		sequenceLength = count;

		if (pauseTimer <= 0)
		{
			pauseTimer = 200;
		}

		targetScroll = 87;
	}


	@Override
	public final void setup()
	{
	}


	@Override
	public final void onPointer(int type, int key, int code)
	{
		// Outside PRESS and LISTEN this input leaves the screen, with a score report once the
		// overlay has been dismissed (finished) and without one before.
		if ((key == 8 || code == 13) && type == 49)
		{
			if (state == PRESS || state == LISTEN)
			{
				finishRound();
			}
			else if (finished)
			{
				submitScore();
			}
			else
			{
				ScreenHostRegistry.popScreen();
			}
		}
	}


	@Override
	public final void onKey(int sysEvent)
	{
		if (sysEvent == 19)
		{
			finishRound();
		}
	}


	@Override
	public final void onTouch(int type, int startX, int startY)
	{
		RoomScreen.flagInputHandled();

		// A result of 0 means no widget was hit and sends the touch to the swipe and IDLE handling
		// below.
		int hit = scene.hitTest(type, startX, startY);

		if (hit != 0)
		{
			if (hit == 104)
			{
				if (finished)
				{
					submitScore();
				}
				else
				{
					ScreenHostRegistry.popScreen();
				}
			}

			// The dial button closes the overlay and restores lastState. The first time it also
			// starts play: it sets finished, charges scoreOffset and shows the intro dialog; later
			// closes only resume the music.
			if (hit == 106)
			{
				bgLayer.setVisible(true);
				overlayScene.setVisible(false);

				state = lastState;
				hintSprite.setVisible(true);

				if (!finished)
				{
					RoomScreen.saveOnReturn = true;
					finished = true;
					SoundManager.playMusicForScene(57);
					dialog.show(ResourceManager.getText(216));
					dialSprite.setText(ResourceManager.getText(13));

					Pet gs1 = ((RoomScreen) ScreenHostRegistry.getScreen(2)).getCurrencyState();
					gs1.setAmount(gs1.getAmount() - scoreOffset);

					String txt = ResourceManager.getText(123);
					hud.add(new FadingImage(txt,
						overlayScene.bounds[0] + overlayScene.getSize(0) - Graphics.measureText(2, txt),
						overlayScene.bounds[1] + overlayScene.getSize(1) - Graphics.getFontBaseline(2),
						0xFFFFFF, true));
				}
				else
				{
					SoundManager.resumeMusic();
				}

				// stateStartTime becomes nonzero only when time runs out, so closing the overlay
				// after that returns to IDLE, not to play.
				if (stateStartTime != 0)
				{
					state = IDLE;
				}
			}

			if (hit == 105)
			{
				finishRound();
			}

			// Widget ids 108 to 112 are the five buttons, so btnSlot is the digit 0 to 4.
			if (hit >= 108 && hit <= 112)
			{
				int btnSlot = hit - 108;
				hitFlashTimers[btnSlot % 3] = 150;

				// A press while the sequence is shown ends the showing: the state moves to LISTEN
				// and this same press is checked as the first entry.
				if (state == PRESS)
				{
					state = LISTEN;

					if (pauseTimer <= 0)
					{
						pauseTimer = 300;
					}

					targetScroll = 0;
					elapsed = 0;
					inputIndex = 0;
				}

				if (state == LISTEN)
				{
					entered[inputIndex] = btnSlot;

					// A correct digit scrolls the panel 15 further. With no pause running, a 100
					// ms pause starts from the current scroll; otherwise the step adds to the
					// pending target.
					if (entered[inputIndex] == answers[inputIndex])
					{
						int snd = 59 + btnSlot;
						SoundManager.startSound(snd);

						if (pauseTimer <= 0)
						{
							pauseTimer = 100;
							targetScroll = Math.round(scrollX) + 15;
						}
						else
						{
							targetScroll += 15;
						}
					}
					else
					{
						// A wrong digit ends entry at once with a 400 ms flash, and tickScore then
						// awards nothing for this sequence.
						SoundManager.startSound(65);
						flashTimer = 400;
						wrongAnswer = true;
						state = INPUT;
					}

					inputIndex++;

					// All digits right: wait in INPUT for the swipe that scores them.
					if (inputIndex == sequenceLength && state == LISTEN && !wrongAnswer)
					{
						state = INPUT;
						SoundManager.startSound(64);
					}
				}
			}
		}
		else
		{
			if (state == INPUT)
			{
				// A swipe counts only if it started with startY under 100, and only a finish in
				// direction 2 scores.
				if (type == 64 && startY < 100)
				{
					pressTracker = new TargetTracker(2, startX, startY);
				}

				if (type == 67 && pressTracker != null)
				{
					pressTracker.update(startX, startY);
				}

				if (type == 65 && pressTracker != null)
				{
					int dir = pressTracker.finish();
					pressTracker = null;

					if (dir == 2)
					{
						tickScore();
					}
				}
			}

			// After a timeout, a touch release more than 500 ms later reports the score without
			// waiting for the 2000 ms limit.
			if (state == IDLE && timeNow - stateStartTime > 500 && type == 65)
			{
				submitScore();
			}
		}
	}


	/**
	 * Scores the sequence unless a digit was wrong, then deals the next one and returns to PRESS.
	 * Example: maxStep 2000, stepSize 500, length 3 and stepTimer 1500 give rem 2000. With speed
	 * 10 the bonus is 3*2000*10/1000 = 60, added to baseSpeed. rem 2000 is not below half of 3500,
	 * so the popup uses tickColors[0].
	 */
	private void tickScore()
	{
		SoundManager.startSound(58);
		state = PRESS;

		if (!wrongAnswer)
		{
			int rem = MathUtil.max(0, maxStep + sequenceLength * stepSize - stepTimer);
			int tickBonus = sequenceLength * rem * speed / 1000;
			int tickBase = baseSpeed + tickBonus;

			int color = rem <= 0 ? tickColors[2] :
						rem < (maxStep + sequenceLength * stepSize) / 2 ? tickColors[1] : tickColors[0];

			String msg = null;

			// The thresholds are checked low, mid, high in turn, so a score jumping several of
			// them shows the highest one's message.
			if (currentScore < thresholdLow && currentScore + tickBase >= thresholdLow)
			{
				msg = ResourceManager.getText(239);
			}

			if (currentScore < thresholdMid && currentScore + tickBase >= thresholdMid)
			{
				msg = ResourceManager.getText(240);
			}

			if (currentScore < thresholdHigh && currentScore + tickBase >= thresholdHigh)
			{
				msg = ResourceManager.getText(241);
			}

			if (msg != null)
			{
				hud.add(new FadingImage(msg,
					Graphics.getScreenWidth() / 2 - Graphics.measureText(2, msg) / 2,
					Graphics.getScreenHeight() / 3 + Graphics.getFontBaseline(2)));
			}

			currentScore += tickBase;
			hud.add(new FadingImage("" + tickBase,
				Graphics.getScreenWidth() / 2 - Graphics.measureText(2, "" + tickBase) / 2,
				100, color, false));

			// Unused time of maxStep is refunded to the clock, never past timeMax.
			timeLeft += MathUtil.max(0, maxStep - stepTimer);

			if (timeLeft > timeMax)
			{
				timeLeft = timeMax;
			}
		}

		generateAnswers(roundLength);

		// Starting from 3/3/3, the length grows by one after 3 ticks, then after 3, 4, 5 more
		// ticks and so on, up to 13.
		roundTimer--;

		if (roundTimer <= 0)
		{
			roundLength++;

			if (roundLength > 13)
			{
				roundLength = 13;
			}

			roundTimer = roundStep;
			roundStep++;
		}
	}


	/**
	 * Opens the overlay and pauses play. The state is saved unless the overlay is already open
	 * (TUNE or DRAW), so lastState keeps the state of play.
	 */
	private void finishRound()
	{
		bgLayer.setVisible(false);
		overlayScene.setVisible(true);

		if (state != TUNE && state != DRAW)
		{
			lastState = state;
		}

		state = DRAW;
		hintSprite.setVisible(false);
		SoundManager.stopEffects();
		SoundManager.stopAllMusic();
	}


	private void submitScore()
	{
		// Grade is linear between the thresholds: low 100 and high 300 with a score of 200 give
		// 100*100/200 = 50; below low it is 0, above high 100.
		int grade = currentScore < thresholdLow ? 0 :
					currentScore > thresholdHigh ? 100 :
					(currentScore - thresholdLow) * 100 / (thresholdHigh - thresholdLow);

		if (currentScore > bestScores[level])
		{
			bestScores[level] = currentScore;
		}

		((RoomScreen) ScreenHostRegistry.getScreen(2)).showMinigameResult(1 + level, currentScore, grade);
		ScreenHostRegistry.popScreen();
	}


	@Override
	public final void update()
	{
		super.update();
		hud.update();
		scene.update();

		int slot = TouchTracker.getSortedIndex(0);

		// A touch turns into a drag only after moving more than 24 px. scrollTarget then anchors
		// it so scrollX follows the finger.
		if (wasScrolling || TouchTracker.isTracked(slot) && TouchTracker.getDistanceFromStart(slot) > 24)
		{
			if (!wasScrolling)
			{
				scrollTarget = scrollX + TouchTracker.getX(slot);
			}

			wasScrolling = true;
			scrollX = scrollTarget - TouchTracker.getX(slot);
			scrollVelocity = TouchTracker.getVelocityX(slot);

			if (TouchTracker.isReleased(slot))
			{
				wasScrolling = false;
			}
		}
		else
		{
			// Free fling: the velocity decays by 0.91 each update.
			scrollX = scrollX - scrollVelocity;
			scrollVelocity *= 0.91F;
		}

		// Outside INPUT, or during a pause, scrollX moves a fifth of the way to targetScroll per
		// update, e.g. from 0 toward 15 it goes to 3, then 5.4.
		if (state != INPUT || pauseTimer > 0)
		{
			scrollX = 1 * targetScroll + scrollX * 4F;
			scrollX = scrollX / 5F;
			scrollVelocity *= 0.8F;
		}

		// Limits are ±40% of the width left after half the right panel: width 480 with a 160 panel
		// gives ±160.
		int rightLimit = (Graphics.getScreenWidth() - ScreenLayout.rightPanelWidth() / 2) * 40 / 100;
		int leftLimit = -(Graphics.getScreenWidth() - ScreenLayout.rightPanelWidth() / 2) * 40 / 100;

		if (scrollX >= rightLimit)
		{
			scrollX = rightLimit;

			// atEdge limits the shake kick to the first frame of contact.
			if (!atEdge)
			{
				waveAmplitude = TextRenderer.clamp(Math.abs(scrollVelocity) / 2F, waveAmplitude, 10F);
				Math.abs(scrollVelocity);
			}

			// Bounces back at half speed, with the sign forced so the next update (scrollX minus
			// velocity) moves away from this edge.
			scrollVelocity = Math.max(0.0F, scrollVelocity * -0.5F);

			// In INPUT, a fling that reaches an edge scores like a swipe; dragging into the edge
			// does not.
			if (!wasScrolling && state == INPUT)
			{
				tickScore();
			}

			atEdge = true;
		}
		else if (scrollX <= leftLimit)
		{
			scrollX = leftLimit;

			if (!atEdge)
			{
				waveAmplitude = TextRenderer.clamp(Math.abs(scrollVelocity) / 2F, waveAmplitude, 10F);
				Math.abs(scrollVelocity);
			}

			scrollVelocity = Math.min(0.0F, scrollVelocity * -0.5F);

			if (!wasScrolling && state == INPUT)
			{
				tickScore();
			}

			atEdge = true;
		}
		else
		{
			atEdge = false;
		}

		waveAmplitude = ScreenLayout.moveToward(waveAmplitude, 0.0F, 0.5F);

		// Every timer uses a fixed 20 ms step per update.
		timeNow += 20;

		if (flashTimer > 0)
		{
			flashTimer -= 20;
		}

		for (int i = 0; i < hitFlashTimers.length; i++)
		{
			if (hitFlashTimers[i] > 0)
			{
				hitFlashTimers[i] -= 20;
			}
		}

		if (state == LISTEN || state == PRESS || state == INPUT)
		{
			timeLeft -= 20;

			if (pauseTimer > 0)
			{
				pauseTimer -= 20;

				if (pauseTimer <= 0)
				{
					scrollX = targetScroll;
				}
			}

			// Time out: keep the best score, stop the shaking and enter IDLE, timed from
			// stateStartTime.
			if (timeLeft <= 0)
			{
				if (currentScore > bestScores[level])
				{
					bestScores[level] = currentScore;
				}

				for (int i = 0; i < buttons.length; i++)
				{
					buttons[i].setShakeLevel(0);
				}

				activeTier = 0;

				stateStartTime = timeNow;
				state = IDLE;
				String[] args = new String[]{currentScore + ""};
				dialog.show("{ac}" + ResourceManager.getText(232) + "{n}" +
					LocalizedFormat.formatWithArray(233, args));
			}

			// Shake tiers follow time left and are reapplied only when activeTier changes.
			if (timeLeft > tierHigh && activeTier != 0)
			{
				for (int i = 0; i < buttons.length; i++)
				{
					buttons[i].setShakeLevel(0);
				}

				activeTier = 0;
			}

			if (timeLeft > 0 && timeLeft <= tierHigh && timeLeft > tierLow && activeTier != 1)
			{
				for (int i = 0; i < buttons.length; i++)
				{
					buttons[i].setShakeLevel(1);
				}

				activeTier = 1;
			}

			if (timeLeft > 0 && timeLeft <= tierLow && activeTier != 3)
			{
				for (int i = 0; i < buttons.length; i++)
				{
					buttons[i].setShakeLevel(3);
				}

				activeTier = 3;
			}
		}

		if (state != DRAW)
		{
			dialog.update();
		}

		// IDLE reports the score by itself after 2000 ms.
		if (state == IDLE && timeNow - stateStartTime > 2000)
		{
			submitScore();
		}

		// stepTimer runs in both PRESS and LISTEN, so showing and entering the digits both use up
		// the allowance that tickScore scores against.
		if (state == PRESS)
		{
			elapsed += 20;
			stepTimer += 20;
		}

		if (state == INPUT)
		{
			// wobble bounces between about 0 and 760 in steps of 20; draw maps it to an x of 50 to
			// 126 units.
			wobble += wobbleDir * 20;

			if (wobble < 0)
			{
				wobbleDir = 1;
			}

			if (wobble > 750)
			{
				wobbleDir = -1;
			}
		}

		if (state == LISTEN)
		{
			stepTimer += 20;
		}

		GameState.flushResources();
	}


	@Override
	public final void draw()
	{
		Graphics.setArgbColor(0xFF96995D);
		Graphics.drawRect(0, 0, Graphics.getScreenWidth(), Graphics.getScreenHeight());

		// Shake offsets sample waveTable over 250 ms and 300 ms periods, so x and y drift out of
		// step; with zero amplitude there is no offset.
		int oX = (int) FloatMath.floor(waveAmplitude * Easing.sampleWave(waveTable, timeNow % 250, 250.0F));
		int oY = (int) FloatMath.floor(waveAmplitude * Easing.sampleWave(waveTable, timeNow % 300, 300.0F));

		Graphics.setArgbColor(0xFFFFFFFF);

		originX = (Graphics.getScreenWidth() - Graphics.getBitmapWidth(1027)) >> 1;
		originY = Graphics.getScreenHeight() - Graphics.getBitmapHeight(1027);
		// Centres the scaled board, aligns it to the bottom, and never places it more than 80 px
		// above the top.
		originX = (Graphics.getScreenWidth() - Graphics.getBitmapWidth(1027) * scale2) >> 1;
		originY = Graphics.getScreenHeight() - Graphics.getBitmapHeight(1027) * scale2;
		originY = MathUtil.max(originY, -80);
		Graphics.setMode(2);

		drawSprite(1027, originX, originY);

		int tx;
		int ty;

		// Tile 1028 fills any margin left, right or above the board.
		if (originX > 0)
		{
			for (tx = originX; tx > 0; )
			{
				tx -= Graphics.getBitmapWidth(1028) * scale2;

				for (ty = Graphics.getScreenHeight() - Graphics.getBitmapHeight(1027) *
							scale2; ty < Graphics.getScreenHeight();
					 ty += Graphics.getBitmapHeight(1028) * scale2)
				{
					drawSprite(1028, tx, ty);
				}
			}

			for (tx = originX + Graphics.getBitmapWidth(1027) * scale2; tx < Graphics.getScreenWidth();
				 tx += Graphics.getBitmapWidth(1028) * scale2)
			{
				for (ty = Graphics.getScreenHeight() - Graphics.getBitmapHeight(1027) *
							scale2; ty < Graphics.getScreenHeight();
					 ty += Graphics.getBitmapHeight(1028) * scale2)
				{
					drawSprite(1028, tx, ty);
				}
			}
		}

		if (originY > 0)
		{
			for (ty = originY; ty > 0; )
			{
				ty -= Graphics.getBitmapHeight(1028) * scale2;
				tx = originX % (Graphics.getBitmapWidth(1028) * scale2);

				for (int a2 = 0; a2 < Graphics.getScreenWidth() + tx; a2 += Graphics.getBitmapWidth(1028) *
																			scale2)
				{
					drawSprite(1028, a2 - tx, ty);
				}
			}
		}

		drawSprite(1033, originX + scale2 * 126 - Math.round(scrollX) + oX,
			originY + scale2 * 43 + oY);

		drawSprite(1031, originX + scale2 * 219 - Math.round(scrollX) + oX,
			originY + scale2 * 17 + oY);

		if (state == PRESS)
		{
			// Each digit sits 15 scaled units right of the last and moves with the scroll; in
			// LISTEN and INPUT only the digits entered so far are shown.
			for (int i = 0; i < sequenceLength; i++)
			{
				drawSprite(buttonIds[answers[i]], originX + 230 * scale2 + i * 15 * scale2 - Math.round(scrollX),
					originY + scale2 * 74);
			}
		}

		if (state == LISTEN || state == INPUT)
		{
			for (int i = 0; i < inputIndex; i++)
			{
				drawSprite(buttonIds[answers[i]], originX + 230 * scale2 + i * 15 * scale2 - Math.round(scrollX),
					originY + scale2 * 74);
			}
		}

		drawSprite(1032, originX + scale2 * 154 - Math.round(scrollX) + oX,
			originY + scale2 * 52 + oY);


		// Tints sprite 1029 by level; any other level keeps the previous color.
		switch (level)
		{
			case 0:
				MatrixStack.setColor(0xFF6DF16A);
				break;
			case 1:
				MatrixStack.setColor(0xFF6EC6F3);
				break;
			case 2:
				MatrixStack.setColor(0xFFED5858);
				break;
		}

		drawSprite(1029, originX + 62 * scale2 + oX, originY + 61 * scale2 + oY);

		MatrixStack.setColor(0xFFFFFFFF);

		drawSprite(1030, originX + 135 * scale2 + oX, originY + scale2 * 90 + oY);

		for (int i = 0; i < hitFlashTimers.length; i++)
		{
			if (hitFlashTimers[i] > 0)
			{
				// Each button has three flash frames in hitFrames, picked from its 150 ms timer:
				// 150 to 101 ms gives frame 0, 100 to 51 frame 1, 50 to 1 frame 2, offset by i*3.
				int frame = i * 3 + (150 - hitFlashTimers[i]) * 3 / 150;
				drawSprite(hitFrames[frame], originX + 206 * scale2 + oX,
					originY + scale2 * 67 + oY);
			}
		}

		if (state == INPUT && wrongAnswer)
		{
			drawSprite(1057, originX +
				scale2 * 206 + oX,
				originY + 67 * scale2 + oY);
			drawSprite(1063, originX +
				scale2 * 206 + oX,
				originY + 67 * scale2 + oY);
			drawSprite(1060, originX +
				scale2 * 206 + oX,
				originY + 67 * scale2 + oY);
		}

		Graphics.setMode(1);

		if (bgLayer.isPropagating())
		{
			int patternW = Graphics.getBitmapWidth(1034);

			for (int i = 0; i < Graphics.getScreenWidth() - patternW; i += patternW)
			{
				Graphics.drawPixel(1034, i, 0);
			}
		}

		scene.draw(0, 0);

		if (state != DRAW && state != TUNE)
		{
			Graphics.drawTextLine(1,
				LocalizedFormat.formatWithString(229, "" + currentScore),
				24, 8);

			Graphics.drawTextLine(1,
				LocalizedFormat.formatWithString(230, "" + bestScores[level]),
				150, 8);

			String s1 = ResourceManager.getText(231);
			Graphics.drawTextLine(1, s1, 300 - Graphics.measureText(1, s1), 8);

			Graphics.drawPixel(1066, 305, 0);

			// The bar is at most 74 px. timeMax is twice the starting time, so the bar starts half
			// full at 37 px.
			int timerEnd = timeLeft * 74 / timeMax;

			for (int i = 0; i < timerEnd; i++)
			{
				Graphics.drawPixel(1068, i + 331, 4);
			}

			timerEnd += 331;

			Graphics.drawPixel(1069, timerEnd, 4);
			Graphics.drawPixel(1067, 305, 0);


			if (state == INPUT)
			{
				originX = (Graphics.getScreenWidth() - Graphics.getBitmapWidth(1027) * scale2) >> 1;
				originY = Graphics.getScreenHeight() - Graphics.getBitmapHeight(1027) * scale2;
				originY = MathUtil.max(originY, -80);

				Graphics.setMode(2);

				int wobbleX = wobble / 10 + 50;
				drawSprite(1065, originX + scale2 * wobbleX, originY + 50 * scale2);

				Graphics.setMode(1);
				Graphics.setOpaqueColor(0);

				String resultText = ResourceManager.getText(238);
				Graphics.drawTextLine(3,
					resultText, originX + scale2 * 25 + wobbleX * scale2,
					originY + 50 * scale2 + Graphics.getBitmapHeight(1065) * scale2 / 2 -
					Graphics.getFontBaseline(3) / 2
				);


				Graphics.setOpaqueColor(0xFFFFFF);
			}

			// The black full-screen flash fades from alpha 160 at 400 ms to 80 at 200 ms.
			if (flashTimer > 0)
			{
				// only the low five bits of the shift distance count, so this shifts by 24
				Graphics.setArgbColor(flashTimer * 160 / 400 << 16711704);
				Graphics.drawRect(0, 0, Graphics.getScreenWidth(), Graphics.getScreenHeight());
				Graphics.setArgbColor(0xFFFFFFFF);
			}

			hud.draw(0);

			if (state != DRAW)
			{
				dialog.draw();
			}
		}
	}


	/**
	 * Pushing and popping the matrix around each tile keeps the translate and scale2 from
	 * affecting later drawing.
	 */
	private void drawSprite(int id, int x, int y)
	{
		MatrixStack.pushMatrix();
		MatrixStack.translate(x, y);
		MatrixStack.scale((float) scale2);
		MatrixStack.drawTile(id);
		MatrixStack.popMatrix();
	}


	/**
	 * Rebuilds every widget and all state for a new game, which starts in TUNE with the help
	 * overlay up.
	 */
	@Override
	public final void restart()
	{
		originX = (Graphics.getScreenWidth() - Graphics.getBitmapWidth(1027)) >> 1;
		originY = Graphics.getScreenHeight() - Graphics.getBitmapHeight(1027);

		hud = new EventQueue();
		scene = new Panel();
		lastState = PRESS;

		int[] cfg = ResourceManager.readIntArrayById(10);
		// eight table entries per level
		int base = level * 8;

		digitCount = cfg[base + 0];
		thresholdLow = cfg[base + 1];
		thresholdHigh = cfg[base + 2];
		// The middle threshold is the average, e.g. 100 and 300 give 200.
		thresholdMid = (thresholdLow + thresholdHigh) / 2;
		maxStep = cfg[base + 3];
		stepSize = cfg[base + 4];
		speed = cfg[base + 5];
		baseSpeed = cfg[base + 6];
		timeLeft = cfg[base + 7];
		timeMax = timeLeft * 2;
		activeTier = 0;
		tierHigh = 5000;
		tierLow = 2500;

		Graphics.getScreenWidth();
		Graphics.getScreenHeight();

		bgLayer = new ImageWidget(1035);
		scene.add(bgLayer, 65536, 0);
		bgLayer.setVisible(false);

		hintSprite = new Sprite(105);
		hintSprite.setImages(637, 638);
		hintSprite.setVisible(false);
		scene.add(hintSprite, 65536, 0, -2, 3);

		int[] sx = new int[]{129, 241, 354, 176, 303};
		int[] sy = new int[]{179, 179, 179, 257, 257};

		// Doubles the art when the panel's left edge is at least 160 px.
		if (ScreenLayout.panelLeftEdge() >= 160)
		{
			scale2 = 2;
		}
		else
		{
			scale2 = 1;
		}

		originX = (Graphics.getScreenWidth() - Graphics.getBitmapWidth(1027) * scale2) >> 1;
		originY = Graphics.getScreenHeight() - Graphics.getBitmapHeight(1027) * scale2;
		originY = MathUtil.max(originY, -80);

		// Only buttons below digitCount join the scene, matching answers dealt below digitCount.
		// Positions become 16.16 screen fractions, e.g. x 240 on a 480-wide screen gives 32768.
		for (int i = 4; i >= 0; i--)
		{
			sx[i] = originX + sx[i] * scale2;
			sy[i] = originY + sy[i] * scale2;
			buttons[i] = new AnimatedSprite(1036 + i * 3, 108 + i, scale2);
			buttons[i].setImages(1036 + i * 3, 1036 + i * 3 + 1);
			buttons[i].setScale(-15 * scale2);

			if (i < digitCount)
			{
				scene.add(buttons[i],
					sx[i] * 65536 / Graphics.getScreenWidth(),
					sy[i] * 65536 / Graphics.getScreenHeight(),
					32768, 32768, 0, 0);
			}
		}

		originX = (Graphics.getScreenWidth() - Graphics.getBitmapWidth(1027)) >> 1;
		originY = Graphics.getScreenHeight() - Graphics.getBitmapHeight(1027);

		overlayScene = new Panel();

		FrameImage helpBgPic = new FrameImage(632);
		helpBgPic.pack();
		overlayScene.add(helpBgPic, 0, 0);
		overlayScene.add(new ImageWidget(1070), 0, 0, 15, -10);
		overlayScene.add(new ImageWidget(1153), 32768, 32768, 0, 16);
		overlayScene.add(new ImageWidget(1071), 32768, 32768, 0, 16);

		handleSprite = new Sprite(104);
		handleSprite.setImages(637, 638);
		overlayScene.add(handleSprite, 65536, 0, -7, 5);

		dialSprite = new TextSprite(106);
		dialSprite.setText(3, ResourceManager.getText(14));
		dialSprite.setImages(639, 640);
		dialSprite.setOverlayColor(641);
		dialSprite.setTextColor(0xFF000000);
		dialSprite.setBadges(0, 674);
		overlayScene.add(dialSprite, 65536, 65536, -8, -8);

		TextLayout tf = new TextLayout();
		MarkupParser tr = new MarkupParser();
		tf.setScale(1);
		tr.parse(tf, LocalizedFormat.formatWithInt(133, bestScores[level]));
		tf.layout(helpBgPic.getSize(0) - 16, false);
		BoundSprite best = new BoundSprite(tf);
		overlayScene.add(best, 0, 0, 16, 48);


		Label lbt = new Label(LocalizedFormat.formatWithString(234, ResourceManager.getText(level + 483)
		), 1);
		overlayScene.add(lbt, 0, 0, helpBgPic.getSize(0) >> 1, 48);

		int baseline = Graphics.getFontBaseline(1);
		// The shift binds after the subtraction, so this halves baseline minus the bullet height.
		int bullY = baseline - Graphics.getBitmapHeight(620) >> 1;
		overlayScene.add(new ImageWidget(620), 0, 0, (helpBgPic.getSize(0) >> 1) -
												   Graphics.getBitmapWidth(620), bullY +
												   48);

		int[] tickX = new int[]{47, 134, 220, 299};

		for (int i = 0; i < 4; i++)
		{
			String label = i < 3 ? ResourceManager.getText(235) : ResourceManager.getText(236);
			Label tickLabel = new Label(label, 3);
			tickLabel.setColor(0xFF000000);
			tickLabel.pack();

			int lx = tickX[i] - tickLabel.getSize(0) / 2;
			overlayScene.add(tickLabel, 0, 32768, lx,
				-(Graphics.getBitmapHeight(1071) >> 1) + 8 - 4);

			Label numLabel = new Label(i + 1 + ".", 3);
			numLabel.setColor(0xFF000000);
			numLabel.pack();
			int nx = tickX[i] - numLabel.getSize(0) / 2;
			overlayScene.add(numLabel, 0, 32768, nx,
				(Graphics.getBitmapHeight(1071) >> 1) + 24 + 4);
		}

		Label lblTxt = new Label(ResourceManager.getText(237), 1);
		lblTxt.pack();
		overlayScene.add(lblTxt, 65536, 32768, -16, 16);
		overlayScene.setSize(helpBgPic.getSize(0),
			helpBgPic.getSize(1)
		);
		scene.add(overlayScene, 32768, 32768);
		finished = false;
		dialog = new MessageBox();
		scene.setSize(Graphics.getScreenWidth(), Graphics.getScreenHeight());
		state = TUNE;
		roundLength = 3;
		roundTimer = 3;
		roundStep = 3;
		wasScrolling = false;
		// Three flash timers, each with three frames among the nine hitFrames entries.
		hitFlashTimers = new int[3];
		hitFrames = new int[]{1056, 1057, 1058,
			1059,
			1060, 1061, 1062, 1063,
			1064
		};
		SoundManager.stopMusic();
		SoundManager.stopEffects();
		SoundManager.setKeyMapping(0);
		SoundManager.restoreVolumes();
		tickColors = new int[]{0x73FF1E, 0xFFEC18, 0xFF9A41};
		timeNow = 0;
		currentScore = 0;
		flashTimer = 0;
		stateStartTime = 0;
		generateAnswers(roundLength);
	}


	@Override
	public final void onExit()
	{
		SoundManager.stopMusic();
		SoundManager.stopEffects();
	}
}
