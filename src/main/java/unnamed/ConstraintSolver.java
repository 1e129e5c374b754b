package unnamed;

/**
 * Results go into the public tangent, normal and residual fields. Each call overwrites them and
 * reuses the private scratch vectors.
 */
final class ConstraintSolver {
	private final Vec2 offsetA = new Vec2();
	private final Vec2 offsetB = new Vec2();
	private final Vec2 delta = new Vec2();
	private final Vec2 scratch1 = new Vec2();
	private final Vec2 scratch2 = new Vec2();

	public final Vec2 tangent = new Vec2();
	public final Vec2 normal = new Vec2();
	public float residual;

	/**
	 * k selects the contact only in cases 1 and 2; case 0 always uses contacts[0].
	 */
	public final void solveStep(CollisionData pair, int k) {
		switch (pair.speed) {
		case 0:
			pair.upperBody.setDifference(pair.rightPoint, this.offsetA);
			pair.lowerBody.setDifference(pair.contacts[0], this.offsetB);

			// At or below 2^-46 the two points coincide too closely for a usable direction, so the
			// fallback sets x to 1.
			if (FrameSequence.squaredDistance(this.offsetA, this.offsetB) > 1.421085471520200E-14f) {
				this.tangent.assign(this.offsetB).minus(this.offsetA);
				this.tangent.normalize();
			}
			else {
				this.tangent.setX(1.0f);
			}

			this.normal.assign(this.offsetA).plus(this.offsetB).scaleBy(0.5f);

			this.delta.assign(this.offsetB).minus(this.offsetA);
			this.residual = Vec2.dot(this.delta, this.tangent) - pair.friction;
			break;

		case 1:
			pair.upperBody.setMin(pair.leftPoint, this.tangent);
			pair.upperBody.setDifference(pair.rightPoint, this.scratch1);
			pair.lowerBody.setDifference(pair.contacts[k], this.scratch2);

			this.delta.assign(this.scratch2).minus(this.scratch1);
			this.residual = Vec2.dot(this.delta, this.tangent) - pair.friction;
			this.normal.assign(this.scratch2);
			break;

		case 2:
			pair.lowerBody.setMin(pair.leftPoint, this.tangent);
			pair.lowerBody.setDifference(pair.rightPoint, this.scratch1);
			pair.upperBody.setDifference(pair.contacts[k], this.scratch2);

			this.delta.assign(this.scratch2).minus(this.scratch1);
			this.residual = Vec2.dot(this.delta, this.tangent) - pair.friction;
			this.normal.assign(this.scratch2);

			// Negated only after the residual is computed, so the residual uses the unflipped
			// direction.
			this.tangent.negate();
			break;
		}
	}
}
