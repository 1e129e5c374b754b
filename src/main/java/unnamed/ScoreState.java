package unnamed;

public final class ScoreState {
	public final FeatureSet stats = new FeatureSet();

	public final void reset() {
		this.stats.fourthFeature = 0;
		this.stats.secondFeature = 0;
		this.stats.thirdFeature = 0;
		this.stats.firstFeature = 0;
	}

	/**
	 * Copies the four bounds by value; stats stays this instance's own object.
	 */
	public final void copyFrom(ScoreState other) {
		this.stats.firstFeature = other.stats.firstFeature;
		this.stats.secondFeature = other.stats.secondFeature;
		this.stats.thirdFeature = other.stats.thirdFeature;
		this.stats.fourthFeature = other.stats.fourthFeature;
	}
}
