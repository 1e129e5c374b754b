package midano.system.purchase;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import midano.system.Start;

/**
 * An observer class used by the application to handle server responses.
 */
public class InappPurchaseObserver extends PurchaseObserver {

	public InappPurchaseObserver(Handler handler, Activity activity) {
		super(activity, handler);
	}

	/**
	 * Records purchases and refunds
	 */
	@Override
	public final void onPurchaseStateChanged(Consts$PurchaseState purchaseState, String skuId) {
		if (purchaseState == Consts$PurchaseState.PURCHASED) {
			AppPurchase.recordPurchase(skuId);
		} else if (purchaseState == Consts$PurchaseState.REFUNDED) {
			AppPurchase.recordRefund(skuId);
		}
	}

	/**
	 * Update application state according to server response result
	 */
	@Override
	public final void onRequestPurchaseResponse(Consts$ResponseCode responseCode) {
		Log.i("MIDANO", "  ==== onRequestPurchaseResponse " + responseCode);
		if (responseCode != Consts$ResponseCode.RESULT_OK) {
			if (responseCode == Consts$ResponseCode.RESULT_USER_CANCELED) {
				AppPurchase.setOwned();
			} else {
				AppPurchase.setNotOwned();
			}
		}
	}

	/**
	 * Initializes purchase info retrieval if In-app billing is supported
	 */
	@Override
	public final void onBillingSupported(boolean supported) {
		if (supported) {
			AppPurchase.restoreIfNeeded();
		}
	}

	/**
	 * Marks the database as initialized after a successful restore
	 */
	@Override
	public final void onRestoreTransactionsResponse(Consts$ResponseCode response) {
		if (response == Consts$ResponseCode.RESULT_OK) {
			final SharedPreferences preferences = Start.instance.getPreferences(Activity.MODE_PRIVATE);
			final SharedPreferences.Editor dbInitEditor = preferences.edit();
			dbInitEditor.putBoolean("db_initialized", true);
			dbInitEditor.commit();
		} else {
			Log.d("MIDANO - INAPP PURCHASE", "RestoreTransactions error: " + response);
		}
	}
}
