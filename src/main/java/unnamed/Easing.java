package unnamed;

/**
 * Samples a table of floats as a piecewise-linear curve spread evenly over 0..duration.
 */
public final class Easing {
    /**
     * t = 0 gives table[0] and t = duration the last entry; outside that range the end values.
     * Example: {0, 1, 0} at t = 25 of 100 gives 0.5.
     */
    public static float ease(float[] table, float t, float duration) {
        float pos = t / duration * (table.length - 1);
        if (pos <= 0.0F) {
            return table[0];
        }
        if (pos >= table.length - 1) {
            return table[table.length - 1];
        }
        int i = (int) pos;
        return table[i] + (table[i + 1] - table[i]) * (pos - i);
    }

    public static float sampleWave(float[] table, float t, float duration) {
        return ease(table, t, duration);
    }
}
