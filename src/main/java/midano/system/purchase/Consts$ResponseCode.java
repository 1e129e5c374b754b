/*
 * Enumerates billing response codes; fromIndex maps a position in declaration order to its code.
 */
package midano.system.purchase;

/**
 * Response codes of billing requests.
 */
public enum Consts$ResponseCode {
	RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

	public static Consts$ResponseCode fromIndex(int index) {
		final Consts$ResponseCode[] values = values().clone();
		// Index 7 or -1 falls outside the seven codes and yields RESULT_ERROR.
		return ((index < 0) || (index >= values.length)) ? RESULT_ERROR : values[index];
	}
}
