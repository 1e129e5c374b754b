package unnamed;

public final class BodyFactory extends ValueSource {
    /**
     * Each call returns a new PooledBody; nothing is reused here.
     */
    @Override
    public final Object get() {
        return new PooledBody();
    }
}
