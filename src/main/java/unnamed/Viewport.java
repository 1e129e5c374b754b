/*
 * Converts between world units and pixels at 64 pixels per unit on x and 32 on y. Room pixels put
 * world point (-8, -16) at (0, 0). Screen positions are further shifted by viewOffset and centred
 * on the screen.
 */
package unnamed;

import midano.system.Graphics;

public final class Viewport {

	/**
	 * Pixel offset subtracted in toScreenX and toScreenY and added back in toWorldX and toWorldY;
	 * index 0 is x and index 1 is y.
	 */
	public float[] viewOffset = new float[2];
	public float[] tileScale = new float[2];
	public float[] tileSize = new float[2];

	/** Bitmap whose size centres the sprite offsets. */
	private int baseHeight = 675;

	/**
	 * This is the room pixel divided by 8, so world 0 gives round(8 * 64 / 8) = 64.
	 */
	public static int tileXFromWorld(float f) {
		return Math.round((f + 8.0f) * 64.0f / 8.0f);
	}

	public static int tileYFromWorld(float f) {
		return Math.round((16.0f + f) * 32.0f / 8.0f);
	}

	/**
	 * World -8 maps to pixel 0 and world 0 maps to pixel 512.
	 */
	public static int pixelXFromWorld(float f) {
		return Math.round((8.0f + f) * 64.0f);
	}

	public static int pixelYFromWorld(float f) {
		return Math.round((16.0f + f) * 32.0f);
	}

	/**
	 * The inverse of toScreenX apart from rounding, at 1/64 world unit per pixel.
	 */
	public float toWorldX(int x) {
		return 0.015625f *   (x + viewOffset[0] - (Graphics.getScreenWidth()>>1) );
	}

	/**
	 * Both terms are rounded separately, so the result can differ by one from rounding their sum.
	 */
	public int toScreenX(float x) {
		return Math.round((Graphics.getScreenWidth() >> 1) - viewOffset[0]) + Math.round(64.0f * x);
	}

	public float toWorldY(int y) {
		return 0.03125f *   (y  + viewOffset[1] - (Graphics.getScreenHeight()>>1) );
	}

	public int toScreenY(float y) {
		return Math.round((Graphics.getScreenHeight() >> 1) - viewOffset[1]) + Math.round(32.0f * y);
	}

	/**
	 * The pixel distance from the base bitmap's horizontal centre, converted to world units.
	 */
	public float spriteOffsetX(int x) {
		return (x - (Graphics.getBitmapWidth(baseHeight)>>1) ) / 64.0f;
	}

	public float spriteOffsetY(int y) {
		return (y - (Graphics.getBitmapHeight(baseHeight)>>1) ) / 32.0f;
	}

	/**
	 * The left edge of a bitmap as wide as the base bitmap when it is centred on x.
	 */
	public int spriteLeftX(float x) {
		return pixelXFromWorld(x) - (Graphics.getBitmapWidth(baseHeight)>>1);
	}

	public int spriteTopY(float y) {
		return pixelYFromWorld(y) - (Graphics.getBitmapHeight(baseHeight)>>1);
	}

	/** Room pixel of a world x: the coordinates the camera centre is kept in. */
	public int worldToScreenX(float x) {
		return pixelXFromWorld(x);
	}

	public int worldToScreenY(float y) {
		return pixelYFromWorld(y);
	}

	/** World x of a room pixel, the inverse of pixelXFromWorld. */
	public float pixelToWorldX(int x) {
		return x / 64.0f - 8.0f;
	}

	/**
	 * The inverse of pixelYFromWorld: pixel 0 gives -16.
	 */
	public float pixelToWorldY(int y) {
		return y / 32.0f - 16.0f;
	}
}
