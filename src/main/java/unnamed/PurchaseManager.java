/*
 * Static front for AppPurchase covering four products whose ids init() sets up once. When the
 * platform reports no support, available is false and each query returns a fixed value without
 * calling AppPurchase: an empty string, 0, false, a message, or true from isLocked. Otherwise
 * refresh() re-queries products at most every 15 minutes unless a purchase is busy. purchaseFailed
 * records the last purchase attempt or status check and is read back through hasFailed().
 */
package unnamed;

import midano.system.ResourceManager;
import midano.system.SystemUtils;
import midano.system.purchase.AppPurchase;

public final class PurchaseManager {
    private static String[] productIds;
    private static long lastCheckTime;
    private static boolean initialized = false;
    private static boolean purchaseFailed = false;
    private static boolean available = true;

    public static String getPrice(int i) {
        if(!PurchaseManager.available) {
            return "";
        }

        // Returns AppPurchase's product title, or an empty string while a purchase is busy.
        return (!PurchaseManager.isLocked() ? AppPurchase.getTitle(PurchaseManager.productIds[i]) : "");
    }

    public static void init() {
        int index;
        // Guarded so that repeated calls register the products only once.
        if(!PurchaseManager.initialized) {
            PurchaseManager.initialized = true;
            PurchaseManager.productIds = new String[4];
            PurchaseManager.productIds[0] = "com.sulake.lostmonkey.tier3";
            PurchaseManager.productIds[1] = "com.sulake.lostmonkey.tier5";
            PurchaseManager.productIds[2] = "com.sulake.lostmonkey.tier10";
            PurchaseManager.productIds[3] = "com.sulake.lostmonkey.tier25";
            if(!AppPurchase.isSupported()) {
                PurchaseManager.available = false;
            }
            else {
                // Each product is registered before its texts are set and before the first
                // refresh.
                for(index = 0; index < PurchaseManager.productIds.length; ++index) {
                    AppPurchase.addProduct(PurchaseManager.productIds[index]);
                }

                AppPurchase.setProductTexts("com.sulake.lostmonkey.tier3", ResourceManager.getString(567), ResourceManager.getString(571), ResourceManager.getString(575));
                AppPurchase.setProductTexts("com.sulake.lostmonkey.tier5", ResourceManager.getString(568), ResourceManager.getString(572), ResourceManager.getString(576));
                AppPurchase.setProductTexts("com.sulake.lostmonkey.tier10", ResourceManager.getString(569), ResourceManager.getString(573), ResourceManager.getString(577));
                AppPurchase.setProductTexts("com.sulake.lostmonkey.tier25", ResourceManager.getString(570), ResourceManager.getString(574), ResourceManager.getString(578));
                AppPurchase.refresh();
            }

            PurchaseManager.lastCheckTime = SystemUtils.currentTime();
        }
    }

    public static String getDescription(int i) {
        if(!PurchaseManager.available) {
            return "";
        }

        return (!PurchaseManager.isLocked() ? AppPurchase.getDescription(PurchaseManager.productIds[i]) : "");
    }

    public static void refresh() {
        if(!PurchaseManager.available) {
            return;
        }

        long now = SystemUtils.currentTime();
        // 900000 ms is 15 minutes; while a purchase is busy, the check runs on every call.
        if(PurchaseManager.isLocked() || now >= PurchaseManager.lastCheckTime + 900000) {
            PurchaseManager.lastCheckTime = now;
            AppPurchase.refresh();
            PurchaseManager.updateFailedFlag();
        }
    }

    public static int getOwnedCount(int i) {
        if(!PurchaseManager.available) {
            return 0;
        }

        return AppPurchase.getOwnedCount(PurchaseManager.productIds[i]);
    }

    public static void expireCache() {
        // Moving the last check 9000000 ms into the past makes the next refresh() run regardless
        // of the interval.
        PurchaseManager.lastCheckTime = SystemUtils.currentTime() - 9000000;
    }

    /**
     * Starts buying product i and returns null on success, or a string from ResourceManager when
     * purchasing is unavailable or the request is refused.
     */
    public static String checkPurchase(int i) {
        if(!PurchaseManager.available) {
            return ResourceManager.getString(358);
        }

        SystemUtils.currentTime();
        if(SystemUtils.getConnectionState() != 0) {
            SystemUtils.getConnectionState();
        }

        if(!AppPurchase.isConnected() || !PurchaseManager.isPurchaseReady()) {
            PurchaseManager.purchaseFailed = true;
            return ResourceManager.getString(360);
        }

        if(!AppPurchase.purchase(PurchaseManager.productIds[i])) {
            PurchaseManager.purchaseFailed = true;
            return ResourceManager.getString(360);
        }
        PurchaseManager.purchaseFailed = false;

        return null;
    }

    public static boolean isPurchaseReady() {
        // Also requires SystemUtils.getConnectionState() to equal 3.
        return PurchaseManager.available && AppPurchase.isBillingSupported() && AppPurchase.isConnected() && SystemUtils.getConnectionState() == 3;
    }

    public static boolean hasFailed() {
        return PurchaseManager.purchaseFailed;
    }

    /**
     * Refreshes purchaseFailed, then reports whether AppPurchase is busy.
     */
    public static boolean isPurchased() {
        if(!PurchaseManager.available) {
            return false;
        }

        PurchaseManager.updateFailedFlag();
        return AppPurchase.isBusy();
    }

    /**
     * Counts as locked whenever purchasing is unavailable.
     */
    public static boolean isLocked() {
        return (!PurchaseManager.available ? true : AppPurchase.isBusy());
    }

    /**
     * Clears the failed flag while connected or busy and sets it otherwise, then returns the new
     * flag; when unavailable it returns false without touching the flag.
     */
    private static boolean updateFailedFlag() {
        if(!PurchaseManager.available) {
            return false;
        }

        if(AppPurchase.isConnected() || AppPurchase.isBusy()) {
            PurchaseManager.purchaseFailed = false;
        }
        else {
            PurchaseManager.purchaseFailed = true;
        }

        return PurchaseManager.purchaseFailed;
    }
}
