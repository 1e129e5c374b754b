package unnamed;

/**
 * Running it only calls Analytics.refresh with the refresh task's owner.
 */
final class RefreshTask implements Runnable {
    private DelayedRefresh refresh;

    RefreshTask(DelayedRefresh refresh) {
        this.refresh = refresh;
    }

    @Override
    public final void run() {
        Analytics.refresh(this.refresh.owner);
    }
}
