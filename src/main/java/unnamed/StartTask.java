/*
 * Runnable that initializes its Analytics owner if it is not ready, then launches it.
 */
package unnamed;

import android.content.Context;

final class StartTask implements Runnable {

    private Analytics owner;
    private Context context;
    private boolean debugEnabled;

    StartTask(Analytics analytics, Context context, boolean debugEnabled) {
        owner = analytics;
        this.context = context;
        this.debugEnabled = debugEnabled;
    }

    @Override
    public final void run() {
        // Once ready is set, a repeated run skips initialization and only relaunches.
        if (!owner.ready) {
            Analytics.initialize(owner, context);
        }

        Analytics.launch(owner, context, debugEnabled);
    }
}
