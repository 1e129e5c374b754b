/*
 * Mutable 2D float vector used as scratch space by the physics and input code. Most operations
 * change this vector in place. assign, plus, minus, scaleBy, negateLocal and setX return this, so
 * they can be chained, as in v.assign(p).minus(c). acquire and release go through one static
 * ObjectStack.
 */
package unnamed;

import android.util.FloatMath;

public final class Vec2 {
    /**
     * Static, so every caller of acquire and release shares one stack.
     */
    private static final ObjectStack pool = new ObjectStack();

    public float xComponent;
    public float yComponent;

    static {
        new Vec2();
        new Vec2(1f, 1f);
    }

    /**
     * Constructs a new vector with components x=0, y=0.
     */
    public Vec2() {
        this.xComponent = 0;
        this.yComponent = 0;
    }

    /**
     * Constructs a new vector with given component values.
     *
     * @param x the desired x component.
     * @param y the desired y component.
     */
    public Vec2(float x, float y) {
        this.xComponent = x;
        this.yComponent = y;
    }

    /**
     * Convenience constructor, copying the given vector.
     *
     * @param cpy A vector.
     */
    public Vec2(final Vec2 cpy) {
        this.xComponent = cpy.xComponent;
        this.yComponent = cpy.yComponent;
    }

    /**
     * When the pool yields null, a new zero vector is made and also pushed, so the pool holds the
     * same object the caller gets.
     */
    public static Vec2 acquire() {
        Vec2 vector = (Vec2) pool.pop();
        if (vector == null) {
            vector = new Vec2();
            pool.push(vector);
        }
        return vector;
    }

    public static void release(int counter) {
        pool.discard(counter);
    }

    public static float dot(Vec2 one, Vec2 two) {
        return one.xComponent * two.xComponent + one.yComponent * two.yComponent;
    }

    /**
     * Z part of the 3D cross product: (1,0) with (0,1) gives 1 and the reverse gives -1; positive
     * when two lies counterclockwise of one.
     */
    public static float cross(Vec2 one, Vec2 two) {
        return one.xComponent * two.yComponent - one.yComponent * two.xComponent;
    }

    /**
     * Also zeroes y, unlike set.
     */
    public Vec2 setX(float x) {
        this.xComponent = x;
        this.yComponent = 0f;
        return this;
    }

    public void set(float x, float y) {
        this.xComponent = x;
        this.yComponent = y;
    }

    /**
     * Treats rotation as a scalar z and stores its cross with vec, (-r*y, r*x): vec (1,0) with 2
     * gives (0,2). vec.x is saved first, so vec may be this vector.
     */
    public void setRotated(float rotation, Vec2 vec) {
        float f = vec.xComponent * rotation;
        this.xComponent = -rotation * vec.yComponent;
        this.yComponent = f;
    }

    public void copyFrom(Vec2 cpy) {
        this.xComponent = cpy.xComponent;
        this.yComponent = cpy.yComponent;
    }

    public void setScaled(Vec2 cpy, float scale) {
        this.xComponent = cpy.xComponent * scale;
        this.yComponent = cpy.yComponent * scale;
    }

    public void setSum(Vec2 one, Vec2 two) {
        this.xComponent = one.xComponent + two.xComponent;
        this.yComponent = one.yComponent + two.yComponent;
    }

    @Override
    public final Vec2 clone() {
        return new Vec2(this.xComponent, this.yComponent);
    }

    public Vec2 assign(Vec2 two) {
        xComponent = two.xComponent;
        yComponent = two.yComponent;
        return this;
    }

    public void scale(float scale) {
        xComponent *= scale;
        yComponent *= scale;
    }

    public void setDifference(Vec2 one, Vec2 two) {
        xComponent = one.xComponent - two.xComponent;
        yComponent = one.yComponent - two.yComponent;
    }

    public Vec2 scaleBy(float scalar) {
        this.xComponent = this.xComponent * scalar;
        this.yComponent = this.yComponent * scalar;
        return this;
    }

    public void setZero() {
        this.xComponent = 0f;
        this.yComponent = 0f;
    }

    public void add(Vec2 two) {
        xComponent += two.xComponent;
        yComponent += two.yComponent;
    }

    public void setMin(Vec2 one, Vec2 two) {
        xComponent = Math.min(one.xComponent, two.xComponent);
        yComponent = Math.min(one.yComponent, two.yComponent);
    }

    public Vec2 plus(Vec2 two) {
        xComponent += two.xComponent;
        yComponent += two.yComponent;
        return this;
    }

    public void negate() {
        xComponent = -xComponent;
        yComponent = -yComponent;
    }

    /**
     * A zero scalar gives infinite or NaN components under float division, so normalizing a zero
     * vector yields NaN.
     */
    public void divideBy(float scalar) {
        xComponent = xComponent / scalar;
        yComponent = yComponent / scalar;
    }

    public void setMax(Vec2 one, Vec2 two) {
        xComponent = Math.max(one.xComponent, two.xComponent);
        yComponent = Math.max(one.yComponent, two.yComponent);
    }

    /**
     * Flips this vector in place and returns it. Callers restore it by calling it a second time.
     */
    public Vec2 negateLocal() {
        this.xComponent = -this.xComponent;
        this.yComponent = -this.yComponent;
        return this;
    }

    public void subtract(Vec2 two) {
        xComponent -= two.xComponent;
        yComponent -= two.yComponent;
    }

    public Vec2 minus(Vec2 two) {
        xComponent -= two.xComponent;
        yComponent -= two.yComponent;
        return this;
    }

    public void abs() {
        xComponent = xComponent > 0f ? xComponent : -xComponent;
        yComponent = yComponent > 0f ? yComponent : -yComponent;
    }

    /**
     * Scales to unit length and returns the length before scaling: (3,4) becomes (0.6,0.8) and
     * returns 5.
     */
    public float normalize() {
        float distance = length();
        divideBy(distance);
        return distance;
    }

    /**
     * Quarter turn clockwise: (1,0) becomes (0,-1). The x component is saved first, so cpy may be
     * this vector.
     */
    public void setPerpendicular(Vec2 cpy) {
        float f = -1f * cpy.xComponent;
        xComponent = 1f * cpy.yComponent;
        yComponent = f;
    }

    public float lengthSquared() {
        return xComponent * xComponent + yComponent * yComponent;
    }

    /**
     * Euclidean distance: (0,0) to (3,4) is 5.
     */
    public float distance(Vec2 two) {
        float x = xComponent - two.xComponent;
        float y = yComponent - two.yComponent;
        return FloatMath.sqrt(x * x + y * y);
    }

    public float length() {
        return FloatMath.sqrt(xComponent * xComponent + yComponent * yComponent);
    }

    /**
     * Same value as cross(this, two).
     */
    public final float crossWith(Vec2 two) {
        return xComponent * two.yComponent - yComponent * two.xComponent;
    }

    @Override
    public final String toString() {
        return new StringBuffer().append('[').append(xComponent).append(", ").append(yComponent).append(']').toString();
    }
}
