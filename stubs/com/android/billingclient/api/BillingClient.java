/*
 * Stand-in for Google Play Billing (com.android.billingclient, not served here): connects, keeps a
 * catalogue and owned purchases in memory, answers from them, and leaves every purchase unpaid.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** The purchase flow goes through this: it answers for the product and adds what was bought. */
    public interface Checkout {
        BillingResult pay(SkuDetails product, List<Purchase> bought);
    }

    private static final Checkout UNPAID = (product, bought) -> new BillingResult(BillingResponseCode.ERROR, "unpaid");

    // The store's data: a test may fill these, set the setup answer, or hand in its own checkout.
    public static final List<SkuDetails> catalogue = new ArrayList<>();
    public static final List<Purchase> owned = new ArrayList<>();
    public static int setupResponseCode = BillingResponseCode.OK;
    public static Checkout checkout = UNPAID;
    private static BillingClient current;

    public static void reset() {
        catalogue.clear();
        owned.clear();
        setupResponseCode = BillingResponseCode.OK;
        checkout = UNPAID;
        current = null;
    }

    /** The service drops the last connected client; its state listener hears of it. */
    public static void dropConnection() {
        current.ready = false;
        current.stateListener.onBillingServiceDisconnected();
    }

    private final PurchasesUpdatedListener listener;
    private BillingClientStateListener stateListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Setup finishes on the main thread, after the caller has returned. */
    public void startConnection(BillingClientStateListener stateListener) {
        this.stateListener = stateListener;
        current = this;
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = setupResponseCode == BillingResponseCode.OK;
            stateListener.onBillingSetupFinished(new BillingResult(setupResponseCode, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    private BillingResult answer() {
        return ready ? new BillingResult(BillingResponseCode.OK, "")
                     : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "service is disconnected");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(answer(), ready ? new ArrayList<>(owned) : null);
    }

    /** Answers at once, on the calling thread. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : catalogue)
            if (ready && details.getType().equals(params.type) && params.skus.contains(details.getSku()))
                found.add(details);
        responseListener.onSkuDetailsResponse(answer(), found);
    }

    /** Answers at once through the purchases listener; what is bought becomes owned. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready)
            return answer();
        List<Purchase> bought = new ArrayList<>();
        BillingResult result = checkout.pay(params.skuDetails, bought);
        if (result.getResponseCode() == BillingResponseCode.OK)
            owned.addAll(bought);
        listener.onPurchasesUpdated(result, bought.isEmpty() ? null : bought);
        return result;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean removed = ready && owned.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        responseListener.onConsumeResponse(removed || !ready ? answer() : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, ""), params.purchaseToken);
    }
}
