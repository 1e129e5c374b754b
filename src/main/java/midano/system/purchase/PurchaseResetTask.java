package midano.system.purchase;

/**
 * Holds no state; running it only calls AppPurchase.readPurchasedItems.
 */
final class PurchaseResetTask implements Runnable {
    PurchaseResetTask() {
    }

    @Override
    public final void run() {
        AppPurchase.readPurchasedItems();
    }
}
