package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Stand-in for the sign-in SDK's client (the SDK can't be had here). It holds the session that
 * FacebookSession saves and restores. authorize signs this device's user in at once, without any
 * network or dialog: the access token stands for that user and this app id, so signing in again
 * gives the same token, as the same user would get the same identity from the service.
 */
public class FacebookClient {
    private static final long TOKEN_LIFETIME = 60L * 24 * 3600 * 1000;
    private String appId;
    private String accessToken;
    /** Expiry time in ms since the epoch; 0 never expires. */
    private long expiresIn;

    public FacebookClient(String appId) {
        this.appId = appId;
    }

    public boolean isSessionValid() {
        return accessToken != null && (expiresIn == 0 || System.currentTimeMillis() < expiresIn);
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        SharedPreferences users = activity.getSharedPreferences("sign-in-stand-in", Context.MODE_PRIVATE);
        String user = users.getString("user", null);
        if (user == null) {
            user = UUID.randomUUID().toString();
            users.edit().putString("user", user).commit();
        }
        StringBuilder token = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("SHA-1").digest((user + ":" + appId).getBytes("UTF-8"))) {
                token.append(String.format("%02x", b & 0xff));
            }
        } catch (Exception e) {
            listener.onError(new CodedException(e.getMessage(), 0));
            return;
        }
        accessToken = token.toString();
        expiresIn = System.currentTimeMillis() + TOKEN_LIFETIME;
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putString("expires_in", Long.toString(TOKEN_LIFETIME / 1000));
        listener.onComplete(values);
    }

    /** authorize answers at once, so no activity result is ever waited for. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    /** Ends the session; answers "true" as the service does. */
    public String expireSession(Context context) throws IOException {
        accessToken = null;
        expiresIn = 0;
        return "true";
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getAppId() {
        return appId;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public void setExpiresIn(long time) {
        expiresIn = time;
    }
}
