package unnamed;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the analytics SDK (it can't be had here, and nothing here reads its reports):
 * the session and the events are taken and dropped.
 */
public final class Analytics {
    /** Delay between the SDK's report flushes, in ms. */
    static long refreshDelay = 10000L;
    boolean ready;
    Handler handler;

    public static void startSession(Context context, String apiKey) {
    }

    public static void endSession(Context context) {
    }

    public static void logEvent(String name) {
    }

    public static void logEvent(String name, String[] keys, String[] values) {
    }

    public static void trackEvent(String name) {
    }

    public static void trackEvent(String name, String[] keys, String[] values) {
    }

    public static void track(String name) {
    }

    public static void startTimedEvent(String name) {
    }

    public static void endTimedEvent(String name) {
    }

    static void initialize(Analytics analytics, Context context) {
        analytics.ready = true;
    }

    static void launch(Analytics analytics, Context context, boolean debug) {
    }

    static void refresh(Analytics analytics) {
    }

    void flush() {
    }

    void sendPending() {
    }
}
