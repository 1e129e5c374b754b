package midano.system.purchase;

/**
 * Holds no state; running it only calls AppPurchase.access$000.
 */
final class PurchaseResetTask implements Runnable {
    PurchaseResetTask() {
    }

    @Override
    public final void run() {
        AppPurchase.access$000();
    }
}
