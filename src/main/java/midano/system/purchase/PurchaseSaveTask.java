/*
 * Stores one purchase order, then reports it. run opens a PurchaseDatabase on the stored context,
 * inserts the order and closes the database, and only after that posts the state and product id to
 * the shared observer.
 */
package midano.system.purchase;

import android.content.Context;

final class PurchaseSaveTask implements Runnable {
    private Context context;
    private String orderId;
    private String payload;
    private String productId;
    private Consts$PurchaseState purchaseState;
    private long purchaseTime;

    PurchaseSaveTask(Context context, String productId, String orderId, Consts$PurchaseState purchaseState, long purchaseTime, String payload) {
        this.context = context;
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseState = purchaseState;
        this.purchaseTime = purchaseTime;
        this.payload = payload;
    }

    @Override
    public final void run() {
        PurchaseDatabase database = new PurchaseDatabase(this.context);
        database.insertOrder(this.productId, this.orderId, this.purchaseState, this.purchaseTime, this.payload);
        database.close();
        // Locking on ResponseHandler.class keeps the null check and the call on one observer
        // value, provided code that replaces ResponseHandler.observer takes the same lock.
        synchronized (ResponseHandler.class) {
            if (ResponseHandler.observer != null) {
                ResponseHandler.observer.postPurchaseState(this.purchaseState, this.productId);
            }
        }
    }
}
