package midano.system;

/**
 * Unit of work with start, stop and reset that reports an int state.
 */
public abstract class Task
{
       public abstract void start();

       public abstract void stop();

       public abstract void reset();

      public abstract int getState();
}
