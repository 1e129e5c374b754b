/*
 * Callbacks for how a dialog ends: cancelled, completed with a Bundle of values, or failed with
 * one of two error types.
 */
package unnamed;

import android.os.Bundle;

public interface DialogListener {
   void onCancel();

   void onComplete(Bundle values);

   void onError(CodedException error);

   void onFacebookError(SessionException error);
}
