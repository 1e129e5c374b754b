/*
 * Drives AppPurchase with the static BillingService.paid flag deciding whether billing is
 * available. When unpaid, nothing is supported or bought. When paid, a purchase stays busy until
 * the main looper runs, then counts once and still counts once after a refresh.
 */
package midano.system.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shop's in-app purchase path through AppPurchase, as PurchaseManager drives it. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    @After
    public void tearDown() {
        // paid is static, so it is reset after each test; otherwise the paid case would carry over
        // into whichever test runs next.
        BillingService.paid = false;
    }

    @Test
    public void unpaidBillingIsUnsupportedAndBuysNothing() {
        AppPurchase.init(Robolectric.buildActivity(Activity.class).create().get());
        assertFalse(AppPurchase.isSupported());
        assertFalse(AppPurchase.purchase("tier3"));
        assertFalse(AppPurchase.isBusy());
    }

    @Test
    public void aPaidPurchaseIsCountedAndKept() {
        BillingService.paid = true;
        AppPurchase.init(Robolectric.buildActivity(Activity.class).create().get());
        AppPurchase.addProduct("tier3");
        AppPurchase.setProductTexts("tier3", "3 gold", "Three gold bars", "payload");
        AppPurchase.refresh();
        assertTrue(AppPurchase.isConnected());
        assertEquals(0, AppPurchase.getOwnedCount("tier3"));

        assertTrue(AppPurchase.purchase("tier3"));
        assertTrue(AppPurchase.isBusy());
        // The purchase finishes only when the main looper's queued work runs, and that clears the
        // busy flag asserted just above.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppPurchase.isBusy());
        assertEquals(1, AppPurchase.getOwnedCount("tier3"));

        // read back from the purchase database
        AppPurchase.refresh();
        assertEquals(1, AppPurchase.getOwnedCount("tier3"));
    }
}
