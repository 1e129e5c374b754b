/*
 * Static helpers that queue login and release tasks on the UI thread through Start.instance and
 * report session state from Start.facebook.
 */
package unnamed;

import midano.system.Start;

public final class ServiceBridge {

    static String appId = "YOUR_APP_ID";

    public static void startLogin() {

        Start.instance.runOnUiThread(new LoginTask());
    }

    public static void setAppId(String s) {

        if (isReady()) {

            Start.instance.runOnUiThread(new ReleaseEngineTask());
        }

        // The new id is stored right away on the calling thread, even though any queued release
        // task runs later.
        appId = s;
    }

    /**
     * True only when Start.facebook exists and reports ready; getAccessToken returns null otherwise.
     */
    public static boolean isReady() {
        return (Start.facebook != null && Start.facebook.isSessionValid());
    }

    public static String getAccessToken() {
        return isReady() ? Start.facebook.getAccessToken() : null;
    }
}
