// Stand-in for the Huawei IAP entry point Iap: hands out the IAP client. Billing answers unpaid
// (user cancelled) unless a test calls setNextPurchasePaid(true) first.
package com.huawei.hms.iap;

import android.app.Activity;

public class Iap {
    private static boolean nextPurchasePaid = false;

    public static IapClient getIapClient(Activity activity) {
        return new IapClient(activity);
    }

    /** Test hook: makes the next purchase (only that one) come back paid. */
    public static synchronized void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    /** Test hook: forgets every owned purchase. */
    public static void clearOwnedPurchases() {
        IapClient.clearOwned();
    }

    static synchronized boolean takeNextPurchasePaid() {
        boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        return paid;
    }
}
