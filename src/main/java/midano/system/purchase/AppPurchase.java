package midano.system.purchase;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;

import midano.system.Start;

import java.util.HashSet;
import java.util.Set;

import unnamed.IntMap;
import unnamed.ObjectList;
import unnamed.SortedObjectMap;

/**
 * Handles in-app billing operations.
 */
public class AppPurchase {
	private static final int UNSUPPORTED = 0;
	private static final int NOT_OWNED = 1;
	private static final int OWNED = 2;
	private static final int PURCHASE_PENDING = 3;
	private static int state = NOT_OWNED;
	private static boolean billingSupported = false;
	private static ObjectList skuIds = new ObjectList();
	private static SortedObjectMap descriptions = new SortedObjectMap();
	private static SortedObjectMap payloads = new SortedObjectMap();
	private static SortedObjectMap titles = new SortedObjectMap();
	private static IntMap quantities = new IntMap();
	private static Handler handler;
	private static BillingService billingService;
	private static InappPurchaseObserver observer;
	static PurchaseDatabase database;
	private static Cursor cursor;

	/**
	 * Reattaches the observer and starts the purchase reset task
	 */
    public static void restoreTransactions() {
		ResponseHandler.setObserver(observer);
        new Thread(new PurchaseResetTask()).start();
    }
	
	/**
	 * Initializing purchase methods
	 */
	public static void init(Activity activity) {
		handler = new Handler();
		observer = new InappPurchaseObserver(handler, activity);
		billingService = new BillingService();
		billingService.init(activity);
		database = new PurchaseDatabase(activity);
		cursor = database.queryPurchases();
		activity.startManagingCursor(cursor);
		ResponseHandler.setObserver(observer);
		billingSupported = billingService.checkBillingSupported();
		if (!billingSupported) {
			state = UNSUPPORTED;
		}
	}

	/**
	 * Register an item id
	 */
	public static void addProduct(String id) {
		skuIds.add(id);
	}
	
	/**
	 * Add new in-app purchase item
	 */
	public static void setProductTexts(String id, String title, String description, String payload) {
		final int index = skuIds.indexOf(id, 0);
		titles.put(index, title);
		descriptions.put(index, description);
		payloads.put(index, payload);
	}

	/**
	 * Get the item title
	 */
	public static String getTitle(String id) {
		final int index = skuIds.indexOf(id, 0);
		if (titles.get(index) != null) {
			return (String)titles.get(index);
		}
		return null;
	}

    /**
     * Stops forwarding billing responses to the observer.
     */
	public static void detachObserver() {
		ResponseHandler.clearObserver();
	}

	/**
	 * Get the item description
	 */
	public static String getDescription(String id) {
		final int index = skuIds.indexOf(id, 0);
		if (descriptions.get(index) != null) {
			return (String)descriptions.get(index);
		}
		return null;
	}

	/**
	 * Disposes of billing service
	 */
	public static void dispose() {
		database.close();
		billingService.dispose();
	}

	/**
	 * Return the purchased quantity of an item.
	 */
	public static int getOwnedCount(String id) {
		final int index = skuIds.indexOf(id, 0);
		return quantities.get(index);
	}
	
	/**
	 * Returns whether or not in-app billing is supported
	 */
	public static boolean isSupported() {
		return state != UNSUPPORTED;
	}
	
	/**
	 * Check if the current state is OWNED
	 */
	public static boolean isConnected() {
		return state == OWNED;
	}
	
	/**
	 * Requests a purchase through the billing service
	 */
	public static boolean purchase(String id) {
		if (!billingSupported || state != OWNED) {
			return false;
		}
		if (billingService.requestPurchase(id)) {
			state = PURCHASE_PENDING;
			return true;
		} else {
			state = NOT_OWNED;
			return false;
		}
	}
	
	/**
	 * Update purchase state
	 */
	public static void recordPurchase(String id) {
		final int sku = skuIds.indexOf(id, 0);
		if (sku >= 0) {
			final int quantity = quantities.get(sku);
			quantities.put(sku, quantity + 1);
			state = OWNED;
		} else {
			state = NOT_OWNED;
		}
	}
	
	/**
	 * Check if current state is same as pending purchase state
	 */
	public static boolean isBusy() {
		if (observer == null) {
			state = NOT_OWNED;
		}
		return state == PURCHASE_PENDING;
	}
	
	/**
	 * Update refunding state
	 */
	public static void recordRefund(String id) {
		final int index = skuIds.indexOf(id, 0);
		if (index >= 0) {
			state = OWNED;
		} else {
			state = NOT_OWNED;
		}
	}

    /**
     * Load purchase quantities from the database
     */
    public static boolean refresh() {
		cursor = database.queryPurchases();
		try {
			quantities = new IntMap();
			final int idCol = cursor.getColumnIndexOrThrow("_id");
			final int quantityCol = cursor.getColumnIndexOrThrow("quantity");
			while (cursor.moveToNext()) {
				final String sku = cursor.getString(idCol);
				final int quantity = cursor.getInt(quantityCol);
				final int index = skuIds.indexOf(sku, 0);
				quantities.put(index, quantity);
			}
		} finally {
			cursor.close();
		}
		state = OWNED;
		return true;
    }
	
    /**
     * Set application state to OWNED
     */
	public static void setOwned() {
		state = OWNED;
	}
	
    /**
     * Set application state to NOT_OWNED 
     */
	public static void setNotOwned() {
		state = NOT_OWNED;
	}
	
	/**
	 * Check whether IAB is supported 
	 */
	public static boolean isBillingSupported() {
		return billingSupported;
	}
	
	/**
	 * Restores transactions unless the database was already initialized
	 */
	static void restoreIfNeeded() {
		final SharedPreferences preferences = Start.instance.getPreferences(Activity.MODE_PRIVATE);
		boolean initialized = preferences.getBoolean("db_initialized", false);
		if (!initialized) {
			billingService.restoreTransactions();
		}
	}

	/**
	 * Reads the ids of the stored purchases; the collected ids are not kept
	 */
	static void readPurchasedItems() {
		final Cursor purchases = database.queryPurchases();
		if (purchases != null) {
			final Set<String> ids = new HashSet<>();
			try {
				final int idCol = purchases.getColumnIndexOrThrow("_id");
				while (purchases.moveToNext()) {
					ids.add(purchases.getString(idCol));
				}
			} finally {
				purchases.close();
			}
		}
	}
}
