package unnamed;

/**
 * ValueSource that creates a new {@link Snapshot} on each call
 * to {@code get()}.
 */
public final class SnapshotFactory extends ValueSource {
    @Override // unnamed.ValueSource
    public final Object get() {
        // A fresh instance on every call, so results are never shared.
        return new Snapshot();
    }
}
