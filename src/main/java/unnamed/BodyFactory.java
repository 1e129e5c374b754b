package unnamed;

public final class BodyFactory extends ValueSource {
    /**
     * Each call returns a new BroadphaseProxy; nothing is reused here.
     */
    @Override
    public final Object get() {
        return new BroadphaseProxy();
    }
}
