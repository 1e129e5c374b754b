package unnamed;

public final class ScoreState {
	public final Aabb stats = new Aabb();

	public final void reset() {
		this.stats.maxY = 0;
		this.stats.minY = 0;
		this.stats.maxX = 0;
		this.stats.minX = 0;
	}

	/**
	 * Copies the four bounds by value; stats stays this instance's own object.
	 */
	public final void copyFrom(ScoreState other) {
		this.stats.minX = other.stats.minX;
		this.stats.minY = other.stats.minY;
		this.stats.maxX = other.stats.maxX;
		this.stats.maxY = other.stats.maxY;
	}
}
