package unnamed;

/**
 * A tag's flags and timestamp.
 */
final class TimedTag {

    /** Timestamp captured at construction */
    private long timestamp;

    /**
     * Flags for this tag; always 4, the constructor's flags argument is ignored.
     */
    private byte flags = 4;

    TimedTag(byte flags, long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public final String toString() {
        // Timestamp 1000 prints as "[1000] 4".
        return "[" + timestamp + "] " + (int) flags;
    }
}
