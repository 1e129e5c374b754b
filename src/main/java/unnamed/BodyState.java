package unnamed;

public final class BodyState {
	/**
	 * Two shapes and their two sweeps with the time to search up to; none is ever null.
	 */
	public final Shape proxyA = new Shape();
	public final Shape proxyB = new Shape();
	public final Sweep sweepA = new Sweep();
	public final Sweep sweepB = new Sweep();
	public float tMax;
}
