package unnamed;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Spawns a separate thread to expire this client's session.
 */
final class SessionExpiryThread extends Thread {
    /**
     * Session client for access.
     */
    private FacebookRequestRunner sessionClient;

    /**
     * Application context for access.
     */
    private Context context;

    /**
     * Notified once when the server confirms expiry.
     */
    private LogoutCallback callback;

    /**
     * Only constructor. Accepts and holds a session client.
     * @param sessionClient bearing the data needed to close the session.
     */
    SessionExpiryThread(FacebookRequestRunner sessionClient, Context context, LogoutCallback callback) {
        this.sessionClient = sessionClient;
        this.context = context;

        this.callback = callback;
    }

    /**
     * Run the thread, closing the session.
     */
    @Override
    public final void run() {
        // Any IOException, including the two subclasses caught first, ends the thread silently
        // without calling the callback.
        try {
            // Blocking network call off the caller's thread. The result must not be null, since
            // its length is read.
            String result = sessionClient.api.expireSession(context);

            // notify the callback on a non-empty, non-"false" result
            if (result.length() != 0 && !result.equals("false")) {
                callback.onLogoutComplete();
            } else {
                new SessionException("auth.expireSession failed");
            }
        } catch (FileNotFoundException ignored) {
        } catch (MalformedURLException ignored) {
        } catch (IOException ignored) {
        }
    }
}
