package midano.system.purchase;

/**
 * These are the various states of an in-app purchase.
 */
public enum Consts$PurchaseState {
	PURCHASED, CANCELED, REFUNDED;

	public static Consts$PurchaseState fromIndex(int index) {
		final Consts$PurchaseState[] values = values().clone();
		return ((index < 0) || (index >= values.length)) ? CANCELED : values[index];
	}
}
