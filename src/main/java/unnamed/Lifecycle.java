package unnamed;

import android.os.Bundle;

/**
 * Interface methods are implicitly public abstract, so implementations must declare them public.
 */
public interface Lifecycle {
   void onPause();

   void onCreate(Bundle savedState);

   void setCallback(CodedException error);

   void setCanvas(SessionException error);
}
