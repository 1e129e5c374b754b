package unnamed;

/**
 * Motion of a body's centre of mass over one step: from center0/angle0 at the start to
 * center/angle at the end. localCenter is the centre of mass in the body's own frame.
 */
public final class Sweep {
    public final Vec2 localCenter = new Vec2();
    public final Vec2 center0 = new Vec2();
    public final Vec2 center = new Vec2();
    public final Vec2 sweepCenter = center;
    public float angle0;
    public float angle;

    public final void copyFrom(Sweep other) {
        localCenter.copyFrom(other.localCenter);
        center0.copyFrom(other.center0);
        center.copyFrom(other.center);
        angle0 = other.angle0;
        angle = other.angle;
    }

    /**
     * Moves both angles by the same whole turns so that angle0 lies in [0, 2pi).
     */
    public final void normalize() {
        float turns = 6.2831855f * (float) Math.floor(angle0 / 6.2831855f);
        angle0 -= turns;
        angle -= turns;
    }

    /**
     * The body pose at fraction t of the sweep (0 start, 1 end).
     */
    public final void getTransform(Transform xf, float t) {
        float cx = (1.0f - t) * center0.xComponent + t * center.xComponent;
        float cy = (1.0f - t) * center0.yComponent + t * center.yComponent;
        xf.orientation.setRotation((1.0f - t) * angle0 + t * angle);
        Mat2 r = xf.orientation;
        xf.position.xComponent = cx - (r.col1.xComponent * localCenter.xComponent + r.col2.xComponent * localCenter.yComponent);
        xf.position.yComponent = cy - (r.col1.yComponent * localCenter.xComponent + r.col2.yComponent * localCenter.yComponent);
    }

    public final void interpolate(Transform xf, float t) {
        getTransform(xf, t);
    }

    /**
     * Moves the start of the sweep to fraction t; the end stays.
     */
    public final void advance(float t) {
        center0.xComponent = (1.0f - t) * center0.xComponent + t * center.xComponent;
        center0.yComponent = (1.0f - t) * center0.yComponent + t * center.yComponent;
        angle0 = (1.0f - t) * angle0 + t * angle;
    }
}
