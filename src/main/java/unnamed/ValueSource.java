/*
 * Abstract base whose subclasses supply an Object on demand through get().
 */
package unnamed;

public abstract class ValueSource
{

    public ValueSource()
    {
    }

    public abstract Object get();
}
