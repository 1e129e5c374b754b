/*
 * Holds one FeatureSet; reset zeroes its four fields and copyFrom copies them one by one from
 * another state, keeping this state's own FeatureSet object.
 */
package unnamed;

public final class ScoreState {
	public final FeatureSet stats = new FeatureSet();

	public final void reset() {
		this.stats.flip = 0;
		this.stats.incidentEdge = 0;
		this.stats.incidentVertex = 0;
		this.stats.referenceEdge = 0;
	}

	public final void copyFrom(ScoreState other) {
		this.stats.referenceEdge = other.stats.referenceEdge;
		this.stats.incidentEdge = other.stats.incidentEdge;
		this.stats.incidentVertex = other.stats.incidentVertex;
		this.stats.flip = other.stats.flip;
	}
}
