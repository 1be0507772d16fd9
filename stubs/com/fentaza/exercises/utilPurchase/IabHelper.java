// Stand-in for the Play billing helper IabHelper (Play billing is not served here). It answers
// unpaid: setup succeeds, the inventory holds no purchase and a purchase flow ends as cancelled by
// the user. Only a test's own call to setTestPurchaseCompletes(true) makes a purchase flow end paid.
// Every answer comes on the main thread, as the real helper's do.
package com.fentaza.exercises.utilPurchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private static boolean testPurchaseCompletes;
    private static int orderCount;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed;

    /** For tests only: makes the next purchase flows end paid (true) or cancelled (false). */
    public static void setTestPurchaseCompletes(boolean completes) {
        testPurchaseCompletes = completes;
    }

    /**
     * The key is ignored here; the real IabHelper keeps it to verify purchase signatures.
     */
    public IabHelper(Context ctx, String base64PublicKey) {}

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /**
     * No setup check here; the real helper throws IllegalStateException when queried before setup
     * has finished.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
            }
        });
    }

    /**
     * No check for another flow in progress, which the real helper rejects with
     * IllegalStateException.
     */
    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, final String extraData) {
        post(new Runnable() {
            public void run() {
                if (testPurchaseCompletes) {
                    Purchase purchase = new Purchase(sku, "TEST." + (++orderCount), extraData);
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                } else {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
                }
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
            }
        });
    }

    /** No billing screen is ever started, so no activity result is the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        // Here, disposing only drops answers still queued and silences later calls, where the real
        // helper throws IllegalStateException on any use after dispose.
        disposed = true;
    }

    private void post(final Runnable answer) {
        handler.post(new Runnable() {
            public void run() {
                if (!disposed) answer.run();
            }
        });
    }
}
