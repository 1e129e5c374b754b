package midano.system;

import android.os.Bundle;

import unnamed.CodedException;
import unnamed.DialogListener;
import unnamed.FacebookSession;
import unnamed.SessionException;

/**
 * Dialog callbacks. Only onComplete has an effect: it saves the session for the shared client,
 * with the activity as context. Cancel and both error paths change nothing.
 */
final class FacebookListener implements DialogListener
{
    private Start activity;

    FacebookListener(Start activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel()
    {
    }

    @Override
    public final void onComplete(Bundle values)
    {
        FacebookSession.saveSession(Start.facebook, activity);
    }

    @Override
    public final void onError(CodedException e)
    {
        String message = "===========================[FB] Dialog error: " + e.getCode() + " " + e.getMessage();
    }

    @Override
    public final void onFacebookError(SessionException e)
    {
        String message = "===========================[FB] FB error: " + 0 + " " + (String) null + " " + e.getLocalizedMessage();
    }
}
