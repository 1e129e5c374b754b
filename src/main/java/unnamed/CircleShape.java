package unnamed;

public final class CircleShape extends CollisionShape {
    // Scratch vector for the transformed center.
    private final Vec2 scratch = new Vec2();

    public final Vec2 center;

    public CircleShape() {
        new Vec2();
        new Vec2();
        type = 0;
        // center is final, so clone copies into it rather than replacing it.
        center = new Vec2();
        radius = 0.0f;
    }

    // Deep-clone: allocate a fresh CircleShape, copy the local center
    // (Vec2 copyFrom is a by-value copy), and copy the scalar radius.
    @Override
    public final CollisionShape clone() {
        CircleShape result = new CircleShape();
        result.center.copyFrom(center);
        result.radius = radius;
        return result;
    }

    // Computes the mass, center of mass, and rotational inertia assuming
    // uniform density over the disk at 'density'.
    @Override
    public final void computeMass(MassData massData, float density) {
        // Area of a disk: pi * r^2.
        massData.mass = (float) Math.PI * density * radius * radius;
        // Center of mass is the disk center in local space.
        massData.localCenter.copyFrom(center);
        // Inertia: I = m*(r^2/2 + |c|^2).
        massData.inertia = massData.mass
                * (0.5f * radius * radius + Vec2.dot(center, center));
    }

    // Computes the bounding rectangle of the circle in world space.
    // World center = xf.orientation * localCenter + xf.position.
    // Radius is not scaled by rotation (circles are rotationally symmetric).
    @Override
    public final void computeAABB(AABB aabb, Transform xf) {
        // Instance scratch avoids allocation, but concurrent calls on one shape would share it.
        Vec2 c = scratch;

        // Rotate the local center into world orientation, then translate.
        Mat2.mulVec(xf.orientation, center, c);
        // For example, local center (1, 0), a 90° rotation and position (5, 5) give (5, 6). With
        // radius 2 the box is [3, 7] x [4, 8].
        c.plus(xf.position);

        // AABB: [c.x - r, c.x + r] x [c.y - r, c.y + r]
        aabb.lowerBound.xComponent = c.xComponent - radius;
        aabb.lowerBound.yComponent = c.yComponent - radius;
        aabb.upperBound.xComponent = c.xComponent + radius;
        aabb.upperBound.yComponent = c.yComponent + radius;
    }
}
