/*
 * Draws a sprite image scaled by an integer factor and centered in its bounds, and shows a pressed
 * frame while selected. pack sizes the bounds from the bitmap size times the scale plus padding.
 * draw reads those bounds through getAbsoluteBounds into the shared PaddedWidget.scratch array and
 * builds its transform from them. pressStartTime carries the press timing from one draw call to
 * the next.
 */
package unnamed;

import midano.system.SystemUtils;
import midano.system.Graphics;
import midano.system.MatrixStack;

public final class AnimatedSprite extends Sprite {
	private int scale;
	private int shakeLevel;
	private long pressStartTime;

	public AnimatedSprite(int handle, int layer, int scale) {
		super(handle, layer);
		this.pressStartTime = 0L;
		this.scale = scale;
	}

	@Override
	public final void pack() {
		this.bounds[2] = (Graphics.getBitmapWidth(this.imageId) * scale) + this.getHorizontalPadding();
		this.bounds[3] = (Graphics.getBitmapHeight(this.imageId) * scale) + this.getVerticalPadding();
	}

	public final void setShakeLevel(int shakeLevel) {
		this.shakeLevel = shakeLevel;
	}

	@Override
	public final void draw(int offsetX, int offsetY) {
		if (!visible) {
			return;
		}
		// While selected, the bounds are read 22 pixels lower.
		int offset = selected ? 22 : 0;
		this.getAbsoluteBounds(PaddedWidget.scratch, offsetX, offsetY + offset);

		int frame = this.imageId;
		if (selected) {
			frame = this.pressedImageId;
			// pressStartTime of 0 means no timing yet. After 80 ms highlighted, the image id after
			// pressedImageId is shown.
			if (this.pressStartTime == 0L) {
				this.pressStartTime = SystemUtils.getTimeMillis();
			} else if (SystemUtils.getTimeMillis() - this.pressStartTime > 80L) {
				frame = frame + 1;
			}
		} else if (this.pressStartTime != 0L) {
			this.pressStartTime = 0L;
		}

		// Above zero, vibrate runs twice with (s+1)*2-s = s+2 whenever animationTime is a multiple
		// of 80; shakeLevel 3 gives 5.
		if (shakeLevel > 0) {
			if (animationTime % 80 == 0) {
				SystemUtils.vibrate(((this.shakeLevel + 1) * 2) - this.shakeLevel);
				SystemUtils.vibrate(((this.shakeLevel + 1) * 2) - this.shakeLevel);
			}
		}

		Graphics.setMode(2);
		// The transform moves to the bounds center, scales, then shifts back by half the frame's
		// size, so the frame's center lands on the bounds center whatever the frame's size.
		MatrixStack.translate(PaddedWidget.scratch[0] + (PaddedWidget.scratch[2] / 2), PaddedWidget.scratch[1] + (PaddedWidget.scratch[3] / 2));
		MatrixStack.scale((float) scale);
		MatrixStack.translate(-Graphics.getBitmapWidth(frame) / 2.0f, -Graphics.getBitmapHeight(frame) / 2.0f);
		MatrixStack.drawTile(frame);

		// Mode 1 is set again once the tile is drawn.
		Graphics.setMode(1);
	}
}
