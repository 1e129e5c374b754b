package midano.system.purchase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The orders of in-app purchases and, per product, the quantity bought. Each order is stored
 * once by its order id, so an order reported again does not count twice.
 */
public class PurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private static final String HISTORY_TABLE = "history";
	private static final String PURCHASED_TABLE = "purchased";
	private final SQLiteOpenHelper helper;

	public PurchaseDatabase(Context context) {
		helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + HISTORY_TABLE + "(_id TEXT PRIMARY KEY, state INTEGER, productId TEXT, purchaseTime INTEGER, developerPayload TEXT)");
				db.execSQL("CREATE TABLE " + PURCHASED_TABLE + "(_id TEXT PRIMARY KEY, quantity INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * Stores an order and recounts the purchased quantity of its product.
	 */
	public synchronized void insertOrder(String productId, String orderId, Consts$PurchaseState state, long purchaseTime, String payload) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues order = new ContentValues();
		order.put("_id", orderId);
		order.put("state", state.ordinal());
		order.put("productId", productId);
		order.put("purchaseTime", purchaseTime);
		order.put("developerPayload", payload);
		db.replace(HISTORY_TABLE, null, order);

		Cursor orders = db.query(HISTORY_TABLE, new String[] { "_id" }, "productId=? AND state=?",
				new String[] { productId, Integer.toString(Consts$PurchaseState.PURCHASED.ordinal()) }, null, null, null);
		int quantity;
		try {
			quantity = orders.getCount();
		} finally {
			orders.close();
		}
		ContentValues item = new ContentValues();
		item.put("_id", productId);
		item.put("quantity", quantity);
		db.replace(PURCHASED_TABLE, null, item);
	}

	/**
	 * Returns the bought products: columns _id (product id) and quantity.
	 */
	public Cursor queryPurchases() {
		return helper.getReadableDatabase().query(PURCHASED_TABLE, new String[] { "_id", "quantity" }, null, null, null, null, null);
	}

	public void close() {
		helper.close();
	}
}
