package unnamed;

/**
 * Running it only calls Analytics.access$700 with the player's owner.
 */
final class PlayerStartTask implements Runnable {
    private DelayedRefresh player;

    PlayerStartTask(DelayedRefresh player) {
        this.player = player;
    }

    @Override
    public final void run() {
        Analytics.access$700(this.player.owner);
    }
}
