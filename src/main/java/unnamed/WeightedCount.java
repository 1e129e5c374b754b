package unnamed;

/**
 * A count paired with a weight.
 */
public final class WeightedCount {

    /**
     * Both fields start at zero and are written directly, with no checks.
     */
    public int count;

    public float weight;
}
