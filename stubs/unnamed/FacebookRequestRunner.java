package unnamed;

import android.content.Context;

/**
 * Stand-in for the sign-in SDK's request runner (the SDK can't be had here): runs the client's
 * logout off the caller's thread and reports its end to the callback.
 */
public class FacebookRequestRunner {
    /** The client whose session is ended. */
    FacebookClient api;

    public FacebookRequestRunner(FacebookClient api) {
        this.api = api;
    }

    public void logout(Context context, LogoutCallback callback) {
        new SessionExpiryThread(this, context, callback).start();
    }
}
