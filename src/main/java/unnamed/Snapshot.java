package unnamed;

/**
 * The value SnapshotFactory hands out. Nothing reads a member of it.
 */
public final class Snapshot {
    public Snapshot() {
    }
}
