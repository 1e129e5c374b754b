package midano.system.purchase;

import midano.system.Start;

public class Consts {
	// Intent actions that we send from the BillingReceiver to the BillingService
	public static final String ACTION_CONFIRM_NOTIFICATION = Start.instance.getPackageName() + "CONFIRM_NOTIFICATION";
	public static final String ACTION_GET_PURCHASE_INFORMATION = Start.instance.getPackageName() + "GET_PURCHASE_INFORMATION";
	public static long nonce;

	static {
		final String restoreTransactionsAction = Start.instance.getPackageName() + "RESTORE_TRANSACTIONS";
		nonce = -1;
	}
}
