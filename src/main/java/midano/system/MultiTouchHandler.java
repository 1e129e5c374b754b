/*
 * Turns each MotionEvent into InputQueue touch entries, one per pointer: down as 0x40, up as 0x41
 * and move as 0x43. pointerDown records which slots have a queued down with no matching up, so a
 * repeated down for the same slot is not queued again. The memory class comes from
 * ActivityManager.
 */
package midano.system;

import android.app.ActivityManager;
import android.content.Context;
import android.view.MotionEvent;

public final class MultiTouchHandler implements TouchListener, MemoryClassProvider
{
    /**
     * Holds ten slots, but ids are folded into 0 to 3, so only those four are used.
     */
    private final static boolean []pointerDown = new boolean[10];

    @Override
    public final int getMemoryClass(final Context context)
    {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        return activityManager.getMemoryClass();
    }

    @Override
    public final void onTouch(final MotionEvent event)
    {
        for (int i = 0; i < event.getPointerCount(); i++)
        {
            int id = event.getPointerId(i);
            if (id >= 4) // Ids from 4 upward fall back to slot 0.
                id = 0;

            int action = event.getAction();
            // Adding 0.5 before the cast rounds to the nearest pixel: 12.6 gives 13 and 12.4 gives
            // 12.
            final int x = (int) (event.getX(i) + 0.5F);
            final int y = (int) (event.getY(i) + 0.5F);

            final int actionCode = action & 0xFF;
            // ACTION_DOWN is compared against the whole action value, while ACTION_POINTER_DOWN is
            // compared against the low byte alone, which ignores the packed pointer index.
            if (action == MotionEvent.ACTION_DOWN || actionCode == MotionEvent.ACTION_POINTER_DOWN)
                if (!pointerDown[id])
                {
                    InputQueue.queueTouchEvent(0x40, x, y, id);
                    pointerDown[id] = true;
                }

            // A pointer-up is queued, and its slot cleared, only for the pointer whose index the
            // action packs above the low byte.
            if (action == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_POINTER_UP && i == action >> 8)
            {
                InputQueue.queueTouchEvent(0x41, x, y, id);
                pointerDown[id] = false;
            }
            else if (action == MotionEvent.ACTION_MOVE)
                InputQueue.queueTouchEvent(0x43, x, y, id);
        }
    }
}
