package midano.system.purchase;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

/**
 * Responsible for saving observer instance for BillingService 
 */
public class ResponseHandler {
	// The observer that receives the responses, or null when none is attached.
	static PurchaseObserver observer;

	public static synchronized void clearObserver() {
		observer = null;
	}

	/**
	 * Starts active intent
	 */
	public static void startIntent(PendingIntent variablePendingIntent, Intent intent) {
		if (observer == null) {
			Log.d("ResponseHandler", "UI is not running");
		} else {
			observer.startIntent(variablePendingIntent, intent);
		}
	}

	/**
	 * Invokes onRequestPurchaseResponse
	 */
	public static void dispatchResponse(Consts$ResponseCode responseCode) {
		if (observer != null) {
			observer.onRequestPurchaseResponse(responseCode);
		}
	}

	public static synchronized void setObserver(PurchaseObserver observer) {
		ResponseHandler.observer = observer;
	}

	/**
	 * Invokes onBillingSupported 
	 */
	public static void dispatchBillingSupported(boolean supported) {
		if (observer != null) {
			observer.onBillingSupported(supported);
		}
	}

	/**
	 * Invokes onRestoreTransactionsResponse 
	 */
	public static void dispatchRestoreResponse(Consts$ResponseCode response) {
		if (observer != null) {
			observer.onRestoreTransactionsResponse(response);
		}
	}
}
