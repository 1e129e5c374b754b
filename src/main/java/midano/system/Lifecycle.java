package midano.system;

/**
 * A component's setup, and its update before each frame.
 */
public interface Lifecycle
{
    public abstract void init();

    public abstract void update();
}
