/*
 * Saves a FacebookClient's access token, expiry and app id to private shared preferences named
 * "facebook-session", and restores them into a client. Both calls also refresh the static appId
 * copy. restoreSession reads a null token and an expiry of 0 when the keys are missing, and
 * returns the client's own validity check.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class FacebookSession {

    private static String appId;

    public static String getAppId() {
        return appId;
    }

    public static boolean saveSession(FacebookClient session, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("facebook-session",
                Context.MODE_PRIVATE).edit();
        editor.putString("access_token", session.getAccessToken());
        editor.putLong("expires_in", session.getExpiresIn());
        appId = session.getAppId();
        editor.putString("app_id", appId);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public static boolean restoreSession(FacebookClient session, Context context) {
        SharedPreferences sessionInfo = context.getSharedPreferences("facebook-session",
                Context.MODE_PRIVATE);
        session.setAccessToken(sessionInfo.getString("access_token", null));
        session.setExpiresIn(sessionInfo.getLong("expires_in", 0));
        appId = sessionInfo.getString("app_id", null);

        return session.isSessionValid();
    }
}
