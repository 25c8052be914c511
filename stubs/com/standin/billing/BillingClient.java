/*
 * Stand-in for an in-app billing SDK (none is served by a public registry for this app). It sells
 * nothing: every purchase is answered unpaid, and the paid state is false. Only a test's own call
 * to setPaidForTest may make it paid; no code of the app calls that setter.
 */
package com.standin.billing;

import android.content.Context;

public final class BillingClient {

    /** The answer to a purchase. */
    public interface PurchaseCallback {
        void onResult(boolean paid);
    }

    private static boolean paid = false;

    private BillingClient() {
    }

    /** Whether the user has paid (never, unless a test set it). */
    public static boolean isPaid() {
        return paid;
    }

    /** Asks to buy productId; the answer is the paid state, which stays unpaid. */
    public static void purchase(Context context, String productId, PurchaseCallback callback) {
        callback.onResult(paid);
    }

    /** For tests only. */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }
}
