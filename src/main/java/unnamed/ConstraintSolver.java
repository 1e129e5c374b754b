package unnamed;

/**
 * Results go into the public normal, point and separation fields. Each call overwrites them and
 * reuses the private scratch vectors.
 */
final class ConstraintSolver {
	private final Vec2 offsetA = new Vec2();
	private final Vec2 offsetB = new Vec2();
	private final Vec2 delta = new Vec2();
	private final Vec2 scratch1 = new Vec2();
	private final Vec2 scratch2 = new Vec2();

	public final Vec2 normal = new Vec2();
	public final Vec2 point = new Vec2();
	public float separation;

	/**
	 * k selects the contact only in cases 1 and 2; case 0 always uses points[0].
	 */
	public final void solveStep(CollisionData pair, int k) {
		switch (pair.type) {
		case 0:
			pair.bodyA.getWorldPoint(pair.localPoint, this.offsetA);
			pair.bodyB.getWorldPoint(pair.points[0], this.offsetB);

			// At or below 2^-46 the two points coincide too closely for a usable direction, so the
			// fallback sets x to 1.
			if (FrameSequence.squaredDistance(this.offsetA, this.offsetB) > 1.421085471520200E-14f) {
				this.normal.assign(this.offsetB).minus(this.offsetA);
				this.normal.normalize();
			}
			else {
				this.normal.setX(1.0f);
			}

			this.point.assign(this.offsetA).plus(this.offsetB).scaleBy(0.5f);

			this.delta.assign(this.offsetB).minus(this.offsetA);
			this.separation = Vec2.dot(this.delta, this.normal) - pair.radius;
			break;

		case 1:
			pair.bodyA.getWorldVector(pair.localNormal, this.normal);
			pair.bodyA.getWorldPoint(pair.localPoint, this.scratch1);
			pair.bodyB.getWorldPoint(pair.points[k], this.scratch2);

			this.delta.assign(this.scratch2).minus(this.scratch1);
			this.separation = Vec2.dot(this.delta, this.normal) - pair.radius;
			this.point.assign(this.scratch2);
			break;

		case 2:
			pair.bodyB.getWorldVector(pair.localNormal, this.normal);
			pair.bodyB.getWorldPoint(pair.localPoint, this.scratch1);
			pair.bodyA.getWorldPoint(pair.points[k], this.scratch2);

			this.delta.assign(this.scratch2).minus(this.scratch1);
			this.separation = Vec2.dot(this.delta, this.normal) - pair.radius;
			this.point.assign(this.scratch2);

			// Negated only after the separation is computed, so the separation uses the unflipped
			// direction.
			this.normal.negate();
			break;
		}
	}
}
