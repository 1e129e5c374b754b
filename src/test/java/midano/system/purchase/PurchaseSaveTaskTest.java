/*
 * Runs PurchaseSaveTask directly for four orders and checks two outcomes. The observer, whose
 * Handler posts to the main looper, hears every run in order, including a repeated order. The
 * purchase database keeps one row per product, with a quantity that counts each distinct purchased
 * order once.
 */
package midano.system.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A bought order as the billing service hands it on: stored, counted once, the observer told the product. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseSaveTaskTest {
    /**
     * Collects each onPurchaseStateChanged call as "state sku;", so the order of the callbacks can
     * be compared as a single string.
     */
    private final StringBuilder told = new StringBuilder();

    @After
    public void tearDown() {
        // The observer is set through a static call on ResponseHandler, so it is cleared after the
        // test to keep later tasks from calling into this test's activity.
        ResponseHandler.clearObserver();
    }

    @Test
    public void ordersAreCountedPerProductOnceEach() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ResponseHandler.setObserver(new PurchaseObserver(activity, new Handler(Looper.getMainLooper())) {
            @Override public void onBillingSupported(boolean supported) { }
            @Override public void onPurchaseStateChanged(Consts$PurchaseState state, String skuId) { told.append(state).append(' ').append(skuId).append(';'); }
            @Override public void onRequestPurchaseResponse(Consts$ResponseCode code) { }
            @Override public void onRestoreTransactionsResponse(Consts$ResponseCode code) { }
        });
        new PurchaseSaveTask(activity, "tier3", "order-1", Consts$PurchaseState.PURCHASED, 1000L, null).run();
        new PurchaseSaveTask(activity, "tier3", "order-2", Consts$PurchaseState.PURCHASED, 2000L, null).run();
        // order-2 is repeated: the observer is told a third time, but the order is not counted
        // again, so tier3 ends at quantity 2.
        new PurchaseSaveTask(activity, "tier3", "order-2", Consts$PurchaseState.PURCHASED, 2000L, null).run();
        // A canceled order still gets its own row, with quantity 0.
        new PurchaseSaveTask(activity, "tier5", "order-3", Consts$PurchaseState.CANCELED, 3000L, null).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PURCHASED tier3;PURCHASED tier3;PURCHASED tier3;CANCELED tier5;", told.toString());

        PurchaseDatabase database = new PurchaseDatabase(activity);
        Cursor rows = database.queryPurchases();
        try {
            assertTrue(rows.moveToNext());
            assertEquals("tier3", rows.getString(rows.getColumnIndexOrThrow("_id")));
            assertEquals(2, rows.getInt(rows.getColumnIndexOrThrow("quantity")));
            assertTrue(rows.moveToNext());
            assertEquals("tier5", rows.getString(rows.getColumnIndexOrThrow("_id")));
            assertEquals(0, rows.getInt(rows.getColumnIndexOrThrow("quantity")));
            assertFalse(rows.moveToNext());
        } finally {
            rows.close();
            database.close();
        }
    }
}
