/*
 * Holds a body's mass, rotational inertia and local center of mass. clone() copies the two floats
 * and calls localCenter.clone() rather than sharing the same Vec2 reference.
 */
package unnamed;

public final class MassData {
    public float mass;
    public float inertia = 0.0f;
    public final Vec2 localCenter;

    public MassData() {
        this.mass = 0.0f;
        this.localCenter = new Vec2();
    }

    private MassData(MassData other) {
        this.mass = other.mass;
        this.inertia = other.inertia;
        this.localCenter = other.localCenter.clone();
    }

    @Override
    public final Object clone() {
        return new MassData(this);
    }
}
