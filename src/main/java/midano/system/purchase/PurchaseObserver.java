package midano.system.purchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * A class that listens for purchase state change events.
 */
public abstract class PurchaseObserver {
	private final Handler handler;
	private final Activity activity;
	private static final Class[] startIntentSenderParams = new Class[] { IntentSender.class, Intent.class, int.class, int.class, int.class };
	private Object[] invokeArgs = new Object[5];
	private Method startIntentSenderMethod;

	public PurchaseObserver(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		try {
			startIntentSenderMethod = this.activity.getClass().getMethod("startIntentSender", startIntentSenderParams);
		} catch (SecurityException e) {
			startIntentSenderMethod = null;
		} catch (NoSuchMethodException e) {
			startIntentSenderMethod = null;
		}
	}

	/**
	 * Starts the intent, through startIntentSender if the activity has it.
	 */
	final void startIntent(PendingIntent pendingIntent, Intent intent) {
		if (startIntentSenderMethod != null) {
			try {
				invokeArgs[0] = pendingIntent.getIntentSender();
				invokeArgs[1] = intent;
				invokeArgs[2] = 0;
				invokeArgs[3] = 0;
				invokeArgs[4] = 0;
				startIntentSenderMethod.invoke(activity, invokeArgs);
			} catch (Exception e) {
				Log.e("PurchaseObserver", "error starting activity", e);
			}
		} else {
			try {
				pendingIntent.send(activity, 0/* code */, intent);
			} catch (PendingIntent.CanceledException e) {
				Log.e("PurchaseObserver", "error starting activity", e);
			}
		}
	}

	/**
	 * Posts a purchase state change to the handler
	 */
	final void postPurchaseState(final Consts$PurchaseState purchaseState, final String skuId) {
		handler.post(new PurchaseNotifyTask(this, purchaseState, skuId));
	}

	/**
	 * Called with whether in-app billing is supported.
	 */
	public abstract void onBillingSupported(boolean supported);

	/**
	 * Called when the state of a purchase changes.
	 */
	public abstract void onPurchaseStateChanged(Consts$PurchaseState purchaseState, String skuId);

	/**
	 * Called with the response to a purchase request.
	 */
	public abstract void onRequestPurchaseResponse(Consts$ResponseCode responseCode);

	/**
	 * Called with the response to a restore transactions request.
	 */
	public abstract void onRestoreTransactionsResponse(Consts$ResponseCode response);
}
