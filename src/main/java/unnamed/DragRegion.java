/*
 * Tracks a rectangle grown around touch points, along with a center, a velocity and clamp ranges.
 * setTouchPoint either starts a 120-pixel box or widens the current one; firstTouch picks which,
 * and callers set it again to start over. bounds holds min x, min y, max x, max y.
 */
package unnamed;

/**
 * Handles drag-scroll with bounds clamping.
 */
public final class DragRegion {

	public float[] center = new float[3];
	public float[] velocity = new float[3];
	public float[] rangeMin;
	public float[] rangeMax;
	public boolean firstTouch = true;
	public int[] bounds = new int[4];
	public int activeIndex = -1;

	/** Sets the center to the middle of the bounds. */
	public final void updateCenter() {
		// Shift binds looser than +, so this is (min + max) >> 1; for example, 40 and 160 give
		// 100.
		this.center[0] = this.bounds[0] + this.bounds[2] >> 1;
		this.center[1] = this.bounds[1] + this.bounds[3] >> 1;
	}

	public final void setTouchPoint(int px, int py) {
		int margin = 60;

		if (this.firstTouch) {
			this.bounds[0] = px - margin;
			this.bounds[1] = py - margin;
			this.bounds[2] = px + margin;
			this.bounds[3] = py + margin;
			this.firstTouch = false;
		} else {
			this.bounds[0] = MathUtil.min(this.bounds[0], px - margin);
			this.bounds[1] = MathUtil.min(this.bounds[1], py - margin);
			this.bounds[2] = MathUtil.max(this.bounds[2], px + margin);
			this.bounds[3] = MathUtil.max(this.bounds[3], py + margin);
		}
	}

	/**
	 * aabb is read as min x, min y, max x, max y.
	 */
	public final void clampCenter(float[] aabb) {
		this.center[0] = TextRenderer.clamp(this.center[0], aabb[0], aabb[2]);
		this.center[1] = TextRenderer.clamp(this.center[1], aabb[1], aabb[3]);
	}
}
