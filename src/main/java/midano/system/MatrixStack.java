package midano.system;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import unnamed.ArrayUtils;
import unnamed.ImageAtlas;

/**
 * Stack of 2D transforms and colors, kept in shared static buffers. This is NOT thread safe.
 */
public final class MatrixStack {
	// fields -------------------------------------------------------------------------------------------
	private static float[][] matrices = new float[96][6];
	private static int[] colors = new int[96];
	private static int stackIndex;
	
	private static ColorMatrix colorMatrix;
	private static int[] mode = new int[2];

	// only the color matrix of the objects created here is kept
	static {
		new Matrix();
		new Matrix();
		float[] identity = { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
		colorMatrix = new ColorMatrix();
		new ColorMatrixColorFilter(colorMatrix);
		new Paint();
		float[] colorIdentity = { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };
		new PointF();
		new PointF();
	}
	
	// public protocol ----------------------------------------------------------------------------------

	/**
	 * Resets the stack to an identity transform, opaque white and the default mode
	 */
	public static void reset () {
		stackIndex = 0;
		
		float[] t = matrices[stackIndex];
		t[0] = 1;
		t[1] = 0;
		t[2] = 0;
		t[3] = 0;
		t[4] = 1;
		t[5] = 0;
		
		// color
		colors[stackIndex] = 0xff000000;

		// mode
		ArrayUtils.fill(mode, 0);
		
		// white
		colors[stackIndex] |= 0x00ffffff;
	}
	
	/**
	 * Reads the clip rectangle into viewport
	 */
	public static final void getClipRect(int[] viewport) {
		Graphics.getClipRect(viewport);
	}

	/**
	 * Pushes a copy of the current transformation matrix and color, which then become the current ones.
	 *
	 * @see #popMatrix
	 */
	public static void pushMatrix() {
		SystemUtils.copy(matrices[stackIndex], matrices[stackIndex + 1]);
		colors[stackIndex + 1] = colors[stackIndex];
		stackIndex++;
	}
	
	/**
	 * Pops back to the previous transformation matrix and color.
	 *
	 * @see #pushMatrix
	 */
	public static final void popMatrix() {
		stackIndex--;
	}

	public static void push() {
		pushMatrix();
	}

	public static void pop() {
		popMatrix();
	}

	public static void translate(float x, float y) {
		float[] matrix = matrices[stackIndex];
		matrix[2] = (matrix[0] * x) + (matrix[1] * y) + matrix[2];
		matrix[5] = (matrix[3] * x) + (matrix[4] * y) + matrix[5];
	}

	public static void scale (float s) {
		float[] t = matrices[stackIndex];
		t[0] *= s;
		t[1] *= s;
		t[3] *= s;
		t[4] *= s;
	}

	public static void scale(float xs, float ys) {
		float[] t = matrices[stackIndex];
		t[0] *= xs;
		t[1] *= ys;
		t[3] *= xs;
		t[4] *= ys;
	}
	
	/**
	 * Flips the y axis of the current transform.
	 */
	public static void flipY() {
		float[] t = matrices[stackIndex];
		t[1] = -t[1];
		t[4] = -t[4];
	}

	/**
	 * Set the alpha of the current color; note this really doesn't TRANSFORM anything, but color is stored on the matrix stack too.
	 */
	public static final void setAlpha(final int a) {
		colors[stackIndex] = (a << 24 & 0xff000000) | (colors[stackIndex] & 0x00ffffff);
	}
	
	/**
	 * Clears the RGB channels of the current color; the alpha stays
	 */
	public static final void clearRgb() {
		colors[stackIndex] &= 0xff000000;
	}
	
	/**
	 * Set the color
	 */
	public static final void setColor(final int rgb) {
		colors[stackIndex] = rgb;
	}

	/** Draw an *individual* tile */
	public final static void drawTile (int textureId) {
		float[] t = matrices[stackIndex];
		((ImageAtlas)Graphics.renderer).drawScaled(textureId, t, colors[stackIndex]);
	}

	public final static void drawImage(int textureId) {
		drawTile(textureId);
	}

	public final static void setFilterMode(int mode) {
		MatrixStack.mode[1] = mode;
		QuadRenderer.setLinear(MatrixStack.mode);
	}
	
	/**
	 * @return the current filter mode
	 */
	public final static int getFilterMode () {
		return mode[1];
	}

	/**
	 * Draw a texture at some position on-screen
	 */
	public static final void draw(int textureId, float x, float y) {
		// render the image at (x, y) with the current matrix and color
		ImageAtlas atlas = ((ImageAtlas)Graphics.renderer);
		translate(x, y);
		atlas.drawAtPoint(textureId, matrices[stackIndex], colors[stackIndex]);
		translate(-x, -y);
	}

	/**
	 * Draws a region of a texture with the current matrix and color.
	 */
	public static final void drawRegion (final int textureId, float x, float y, int x1, int y1, int x2, int y2) {
		float[] t = matrices[stackIndex];
		((ImageAtlas)Graphics.renderer).drawSprite(textureId, x, y, t, colors[stackIndex], x1, y1, x2, y2);
	}
}
