/*
 * A sprite that falls down the screen, speeding up on each update, until a touch hits it; it then
 * plays a frame sequence over a fade and is removed. isDone is the per-frame update: it advances
 * either the fall or the fade. It must run once per frame, because draw and drawEffects only read
 * the y and fadeTimer values that it leaves behind.
 */
package unnamed;

import midano.system.Graphics;
import midano.system.MatrixStack;

public final class FloatingSprite {

	private int kind;
	private int imageId, secondaryImageId;
	private int[] frames, altFrames;
	private float x, y;
	private float speed;
	/**
	 * Set to 300 on a hit and lowered by 20 on each isDone call, so isDone reports removal on the
	 * fifteenth call after the hit.
	 */
	private int fadeTimer;
	public FloatingSprite(int imageId, int[] frames, int[] altFrames, int x, int kind, int secondaryImageId) {
		this.imageId = imageId;
		this.secondaryImageId = secondaryImageId;
		this.frames = frames;
		this.altFrames = altFrames;
		this.x = x;
		// The sprite starts half an image above the top edge, so it slides into view.
		this.y = -Graphics.getBitmapHeight(imageId) / 2;
		this.speed = 1;
		this.kind = kind;
		this.fading = false;
		this.useAltFrames = false;
	}

	/** 
	 * Begins fading of the animation.
	 * @param useAltFrames whether the alternate frame set is played
	 */
	public void setHit(boolean useAltFrames) {
		this.fading = true;
		this.fadeTimer = 300;
		this.useAltFrames = useAltFrames;
	}

	private boolean fading;
	private boolean useAltFrames;
	/** Returns true if this sprite should be removed. */
	public boolean isDone() {
		if (fading) {
			fadeTimer -= 20;
			if (fadeTimer <= 0) {
				// remove
				return true;
			}
		} else {
			y += speed;
			// Speed grows by 0.04 per call, so after 10 calls y has moved 1 + 1.04 + ... + 1.36 =
			// 11.8.
			speed += 0.04f;
			if (ScreenLayout.panelLeftEdge() > 0) {
				int maxY = DefenseGame.distances[1];
				// Stretches y by panelLeftEdge / maxY, the same mapping draw uses for drawing.
				int realEndY = (int)(y * ScreenLayout.panelLeftEdge() / maxY + y);
				// With a left panel, the stretched position is never below y for positive y, so it
				// reaches the bottom first and ends the fall sooner.
				if ((realEndY) > (Graphics.getBitmapHeight(imageId) / 2) + Graphics.getScreenHeight()) {
					return true;
				}
			}
			if (y > (Graphics.getBitmapHeight(imageId) / 2) + Graphics.getScreenHeight()) {
				return true;
			}
		}
		return false;
	}

	public boolean hitTest(int action, int xx, int yy) {
		// A hit needs action 64, no fade in progress, and a touch within 34 pixels of the centre,
		// compared as squared distances.
		return action == 64 && !fading && MathUtil.lengthSquared(((int)x - xx), (int)y - yy) <= 34 * 34;
	}

	/** 
	 * Draws the scaled, translucent secondary image of this sprite.
	 */
	public void drawEffects() {
		int maxY = DefenseGame.distances[1];
		int maxYReal = DefenseGame.distances[2];
		// Once the sprite is past distances[2], no effect is drawn.
		if (y > maxYReal) {
			return;
		}
		Graphics.setMode(2);
		MatrixStack.pushMatrix();
		// This is y as a percent of distances[1], floored at 0. For example, y = maxY / 2 gives
		// 50, a scale of 0.5 and an alpha of 34.
		int i = MathUtil.max(0, (int) (100 * y / maxY) );
		float cscale = i / 100.0f;
		MatrixStack.clearRgb();
		MatrixStack.setAlpha(i * 68 / 100);
		MatrixStack.translate((int) x - (Graphics.getBitmapWidth(secondaryImageId) / 2) * cscale, maxY + ScreenLayout.panelLeftEdge() + 24 - (Graphics.getBitmapHeight(secondaryImageId) / 2) * cscale);
		MatrixStack.scale(cscale);
		MatrixStack.drawTile(secondaryImageId);
		MatrixStack.popMatrix();
		// Restores white colour and mode 1 after the translucent draw.
		Graphics.setArgbColor(0xFFFFFFFF);
		Graphics.setMode(1);
	}

	public void draw() {
		int maxY = DefenseGame.distances[1];
		int realEndY = (int)(y * ScreenLayout.panelLeftEdge() / maxY + y);
		if (fading) {
			int id = 0;
			if (useAltFrames) {
				// The frame index grows as the fade runs. With fadeTimer at 150 and an 8-entry
				// array, the index is 150 * 8 / 300 = 4.
				id = altFrames[(300 - fadeTimer) * altFrames.length / 300];
			} else {
				id = frames[(300 - fadeTimer) * frames.length / 300];
			}
			Graphics.drawPixel(id, (int) x - Graphics.getBitmapWidth(id) / 2, realEndY - Graphics.getBitmapHeight(id) / 2);
		}
		// The base image is drawn on every call, on top of any fade frame.
		Graphics.drawPixel(imageId, (int) x - Graphics.getBitmapWidth(imageId) / 2, realEndY - Graphics.getBitmapHeight(imageId) / 2);
	}

	/** 
	 * Returns the vertical position of this sprite.
	 */
	public float getY() {
		return y;
	}

	public int getKind() {
		return kind;
	}

	public boolean isFading() {
		return fading;
	}
}
