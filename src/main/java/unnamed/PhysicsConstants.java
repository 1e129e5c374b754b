/*
 * Mutable physics tuning values plus sqrt(a*b) and a*b combiners. doubleSlop is computed once from
 * linearSlop when the class loads, and later edits do not update it.
 */
package unnamed;

import android.util.FloatMath;

public final class PhysicsConstants {
    public static float linearSlop = 0.005f;
    public static float doubleSlop = 2f * linearSlop;
    public static float relaxation = 2f;
    public static float maxCorrection = 4f;
    public static float halfFactor = 0.5f;
    public static float angularSlop = 0.01f;

    public static final float geometricMean(float a, float b) {
        return FloatMath.sqrt(a * b);
    }

    public static final float product(float a, float b) {
        return a * b;
    }
}
