/*
 * A 2x2 float matrix stored as two column vectors. It supports in-place inversion, rotation setup
 * and copying, and has static products with a vector that write into a caller-supplied out.
 */
package unnamed;

import android.util.FloatMath;

public final class Mat2 {

	static {
		new ObjectStack();
	}

	/**
	 * col1 is (m11, m21) and col2 is (m12, m22): xComponent is row 1 and yComponent is row 2.
	 */
	public Vec2 col1, col2;

	public Mat2() {
		col1 = new Vec2();
		col2 = new Vec2();
	}

	/**
	 * construct this matrix using columns
	 */
	private Mat2(Vec2 c1, Vec2 c2) {
		col1 = c1.clone();
		col2 = c2.clone();
	}

	public static final void mulVec(Mat2 A, Vec2 v, Vec2 out) {
		// The y result is held in a local first, so out may be the same object as v.
		final float v1 = A.col1.yComponent *   v.xComponent + A.col2.yComponent *   v.yComponent;
		out.xComponent = A.col1.xComponent *   v.xComponent + A.col2.xComponent *   v.yComponent;
		out.yComponent = v1;
	}

	public static final void mulTransVec(Mat2 A, Vec2 v, Vec2 out) {
		// Each result is the dot product of v with one column, which gives the transpose product;
		// the x result is buffered so out may be the same object as v.
		final float v1 = v.xComponent *   A.col1.xComponent + v.yComponent *   A.col1.yComponent;
		out.yComponent = v.xComponent *   A.col2.xComponent + v.yComponent *   A.col2.yComponent;
		out.xComponent = v1;
	}

	public final void invert() {
		final float a = col1.xComponent, b = col2.xComponent, c = col1.yComponent, d = col2.yComponent;
		// A zero determinant makes 1f / 0 infinite, so the entries become infinite or NaN; no
		// exception is thrown.
		final float det = 1f / (a * d - b * c);
		col1.xComponent = d * det;
		col2.xComponent = -b * det;
		col1.yComponent = -c * det;
		col2.yComponent = a * det;
	}

	public final void setRotation(float angle) {

		// angle is in radians and the result rotates vectors counterclockwise: pi/2 gives c = 0
		// and s = 1, so mulVec maps (1, 0) to (0, 1).
		float c = FloatMath.cos(angle), s = FloatMath.sin(angle);

		col1.xComponent = c;
		col2.xComponent = -s;
		col1.yComponent = s;
		col2.yComponent = c;
	}

	public final void copyFrom(Mat2 newW) {

		col1.xComponent = newW.col1.xComponent;
		col1.yComponent = newW.col1.yComponent;
		col2.xComponent = newW.col2.xComponent;
		col2.yComponent = newW.col2.yComponent;
	}

	@Override
	public final Object clone() {
		return new Mat2(col1, col2);
	}

	/**
	 * Prints the entries row by row as [m11,m12|m21,m22].
	 */
	@Override
	public final String toString() {
		final StringBuffer sb = new StringBuffer();
		sb.append('[').append(col1.xComponent).append(',')
		.append(col2.xComponent).append('|')
		.append(col1.yComponent).append(',')
		.append(col2.yComponent).append(']');
		return sb.toString();
	}
}
