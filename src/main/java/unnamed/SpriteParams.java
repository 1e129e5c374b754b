/*
 * Holds mutable settings with defaults: no target shape, speed 0.2, zero offsets, inactive, and an
 * IntTriple with category 1, mask 65535 and group 0.
 */
package unnamed;

public final class SpriteParams
{

    public SpriteParams()
    {
        target = null;
        speed = 0.2F;
        offsetX = 0.0F;
        offsetY = 0.0F;
        bounds = new IntTriple();
        bounds.category = 1;
        bounds.mask = 65535;
        bounds.group = 0;
        active = false;
    }

    public CollisionShape target;
    public float speed;
    public float offsetX;
    public float offsetY;
    public IntTriple bounds;
    public boolean active;
}
