package midano.system;

/**
 * The game the engine runs: started once, then updated and rendered each frame, and ended when
 * the loop stops. update reports the ms to wait before its next call.
 */
public abstract class Task
{
       public abstract void start();

       public abstract void render();

       public abstract void end();

      public abstract int update();
}
