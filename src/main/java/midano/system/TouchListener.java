/*
 * Receives each Android MotionEvent; the implementations turn them into InputQueue touch events.
 */
package midano.system;

import android.view.MotionEvent;

public interface TouchListener
{
    public abstract void onTouch(MotionEvent event);
}
