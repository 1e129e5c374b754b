package unnamed;

public final class BodyFactory extends ValueSource {
    /**
     * Each call returns a new Body; nothing is reused here.
     */
    @Override
    public final Object get() {
        return new Body();
    }
}
