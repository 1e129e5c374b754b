package midano.system;

/**
 * Paired setup and teardown hooks for a component.
 */
public interface Lifecycle
{
    public abstract void init();

    public abstract void shutdown();
}
