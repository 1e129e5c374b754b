/*
 * Queues touch events for the first pointer only, always as id 0, and reports a fixed memory class
 * of 16.
 */
package midano.system;

import android.content.Context;
import android.view.MotionEvent;

public final class SingleTouchHandler implements TouchListener, MemoryClassProvider
{
       @Override
       public final int getMemoryClass(final Context context)
       {
               return 16;
       }

       @Override
       public final void onTouch(final MotionEvent event)
       {
               // Raw screen coordinates are rounded by adding 0.5. The action codes 0, 1 and 2 are
               // MotionEvent's down, up and move, and map to queue types 0x40, 0x41 and 0x43; any
               // other action value is ignored.
               final int action = event.getAction();
               final int x = (int) (event.getRawX() + 0.5F);
               final int y = (int) (event.getRawY() + 0.5F);

               if (action == 0)
                       InputQueue.queueTouchEvent(0x40, x, y, 0);
               else if (action == 1)
                       InputQueue.queueTouchEvent(0x41, x, y, 0);
               else if (action == 2)
                       InputQueue.queueTouchEvent(0x43, x, y, 0);
        }
}
