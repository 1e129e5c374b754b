/*
 * Carries one purchase state and notification id to a PurchaseObserver: the constructor captures
 * all three values, and run passes the state and id to onPurchaseStateChanged whenever the task is
 * executed.
 */
package midano.system.purchase;

final class PurchaseNotifyTask implements Runnable {
    private String notificationId;
    private PurchaseObserver observer;
    private Consts$PurchaseState purchaseState;

    PurchaseNotifyTask(PurchaseObserver observer, Consts$PurchaseState purchaseState, String notificationId) {
        this.observer = observer;
        this.purchaseState = purchaseState;
        this.notificationId = notificationId;
    }

    @Override
    public final void run() {
        this.observer.onPurchaseStateChanged(this.purchaseState, this.notificationId);
    }
}
