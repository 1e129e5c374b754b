package unnamed;

/**
 * Flushes analytics and, unless single-run, schedules the next flush.
 */
final class DelayedRefresh implements Runnable {
    final Analytics owner;
    private boolean singleRun;

    DelayedRefresh(Analytics analytics, boolean singleRun) {
        owner = analytics;
        this.singleRun = singleRun;
    }

  /**
   * Refresh analytics logs and schedule next.
   */
    @Override
    public final void run() {
        // Flush runs before sendPending. Unless singleRun, this task re-posts itself wrapped in a
        // RefreshTask after Analytics.refreshDelay.
        owner.flush();
        owner.sendPending();

        if (!singleRun) {
            owner.handler.postDelayed(new RefreshTask(this), Analytics.refreshDelay);
        }
    }
}
