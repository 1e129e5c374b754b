package unnamed;

/**
 * Axis-aligned box in world space, from lowerBound to upperBound.
 */
public final class AABB {
    public final Vec2 lowerBound = new Vec2();
    public final Vec2 upperBound = new Vec2();

    public final void copyFrom(AABB other) {
        this.lowerBound.copyFrom(other.lowerBound);
        this.upperBound.copyFrom(other.upperBound);
    }

    /**
     * True when other lies wholly inside this box.
     */
    public final boolean contains(AABB other) {
        return lowerBound.xComponent <= other.lowerBound.xComponent && lowerBound.yComponent <= other.lowerBound.yComponent
                && other.upperBound.xComponent <= upperBound.xComponent && other.upperBound.yComponent <= upperBound.yComponent;
    }

    /**
     * Boxes that only touch count as overlapping.
     */
    public final boolean overlaps(AABB other) {
        return other.lowerBound.xComponent <= upperBound.xComponent && other.lowerBound.yComponent <= upperBound.yComponent
                && lowerBound.xComponent <= other.upperBound.xComponent && lowerBound.yComponent <= other.upperBound.yComponent;
    }
}
