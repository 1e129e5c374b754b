/*
 * Lets the engine ask for the app's memory class, given an Android Context.
 */
package midano.system;

import android.content.Context;

public interface MemoryClassProvider
{
    public abstract int getMemoryClass(Context context);
}
