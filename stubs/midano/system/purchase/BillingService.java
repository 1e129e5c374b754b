package midano.system.purchase;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Market's in-app billing service (it can't be had here). It answers unpaid:
 * billing is unsupported and no purchase is made. Only a test may set {@link #paid}; then
 * billing is supported and each purchase request is bought at once and reported as the service
 * reports it: the order is stored and the observer told of the product's new state.
 */
public class BillingService {
    /** Set by tests alone. */
    static boolean paid = false;
    private Context context;
    private int orders;

    public BillingService() {
    }

    public void init(Activity activity) {
        this.context = activity;
    }

    public boolean checkBillingSupported() {
        return paid;
    }

    public boolean requestPurchase(String productId) {
        if (!paid) {
            return false;
        }
        ResponseHandler.dispatchResponse(Consts$ResponseCode.RESULT_OK);
        String orderId = "order-" + System.currentTimeMillis() + "-" + (++orders);
        new PurchaseSaveTask(context, productId, orderId, Consts$PurchaseState.PURCHASED, System.currentTimeMillis(), null).run();
        return true;
    }

    /** The bought items are kept in the purchase database already, so there is nothing to resend. */
    public void restoreTransactions() {
        if (paid) {
            ResponseHandler.dispatchRestoreResponse(Consts$ResponseCode.RESULT_OK);
        }
    }

    public void dispose() {
        context = null;
    }
}
