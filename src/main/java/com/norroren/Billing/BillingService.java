/*
 * Wraps the Play Billing client to connect, look up in-app products, run purchase flows and
 * consume purchases, and reports each outcome to native code through three static native
 * callbacks. initialize builds the client and starts a connection. Its listener replays owned
 * purchases once connected and reconnects unless the failure code rules that out. A purchase
 * starts in launchPurchaseFlow, which fetches product details by blocking until the async answer
 * arrives. The result comes back through onPurchasesUpdated, and native code then calls
 * ClosePurchaseFlow, which finds the purchase by order id, may report it to marketing and consumes
 * it. The client and the m_connecting flag are the shared state; the flag keeps connection
 * attempts from overlapping.
 */
package com.norroren.Billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bosphere.filelogger.FL;
import com.norroren.Marketing.MarketingManager;
import com.norroren.PurchaseApi.PurchaseApi;
import com.norroren.PurchaseApi.PurchaseType;
import com.norroren.PurchaseApi.util.PriceParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class BillingService implements PurchasesUpdatedListener, PurchaseApi {
    public static final boolean DEBUG = false;
    private static final String LOG_TAG = "[BillingService]";
    /**
     * Upper bound on how long querySkuDetails waits for the async details answer; at a 100 ms poll
     * step that is about 100 polls.
     */
    private static final int QUERY_TIMEOUT_MS = 10000;
    /**
     * Response codes that onPurchasesUpdated passes to native code with the cancelled flag set to
     * true instead of as a plain error.
     */
    private static final List<Integer> CANCEL_PURCHASE_CODES = Arrays.asList(BillingClient.BillingResponseCode.USER_CANCELED,
                               BillingClient.BillingResponseCode.ITEM_NOT_OWNED,
                               BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);

    /**
     * Null before initialize and after dispose of a ready client; isReady treats null as not
     * ready.
     */
    private BillingClient m_billingClient = null;
    /**
     * True while a startConnection call is outstanding; cleared when setup finishes, so a
     * disconnect during a pending attempt does not start a second one.
     */
    private final AtomicBoolean m_connecting = new AtomicBoolean(false);

    private void LogI(String message) {
        FL.i(LOG_TAG, message);
    }

    private void LogE(String message) {
        FL.e(LOG_TAG, message);
    }

    /**
     * A user cancellation with an empty debug message gets the text "user cancelled", so the log
     * shows message: 'user cancelled' instead of message: ''.
     */
    private String billingResultToStr(BillingResult result) {
        String message = result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED && result.getDebugMessage().isEmpty() ? "user cancelled" : result.getDebugMessage();
        return String.format(Locale.ENGLISH, "code: %d; message: '%s';",
                result.getResponseCode(),
                message);
    }

    /**
     * A client that exists but is still connecting counts as not ready.
     */
    public boolean isReady() {
        return m_billingClient != null && m_billingClient.isReady();
    }

    /**
     * Builds the client with this object as the purchase listener and with pending purchases
     * enabled, then starts the first connection attempt.
     */
    public void initialize(Context context) {
        LogI("initialize");
        m_billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        m_billingClient.startConnection(new BillingClientStateListener() {
            // response codes after which reconnecting makes no sense
            private final List<Integer> RECONNECT_UNAVAILABLE_CODES = Arrays.asList(BillingClient.BillingResponseCode.DEVELOPER_ERROR,
                                                                                    BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                                                                                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);

            // On success, owned purchases are replayed to native code. On failure, the connection
            // is retried unless the code is in RECONNECT_UNAVAILABLE_CODES.
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                LogI("\tonBillingSetupFinished; result: " + billingResultToStr(result));
                // Must be cleared before connect() below runs, otherwise connect() would see an
                // attempt in progress and skip the retry.
                m_connecting.set(false);
                if (isReady()) {
                    restoreTransactions();
                } else {
                    final boolean reconnect = !RECONNECT_UNAVAILABLE_CODES.contains(result.getResponseCode());
                    LogI("\t\tconnection failed; " + (reconnect ? "reconnecting;" : "can't reconnect"));
                    if (reconnect)
                        connect();
                }
            }

            // A lost connection always triggers a reconnect attempt, whatever caused it.
            @Override
            public void onBillingServiceDisconnected() {
                LogI("\tonBillingServiceDisconnected;");
                connect();
            }

            // Restarts with this same listener so that each retry ends in onBillingSetupFinished
            // again; the flag check keeps attempts from overlapping.
            private void connect() {
                LogI("\tconnection; " + (m_connecting.get() ? "already in process;" : ""));
                if (!m_connecting.get()) {
                    m_billingClient.startConnection(this);
                    m_connecting.set(true);
                }
            }
        });
        // Marks the first attempt as in progress, so a disconnect callback before setup finishes
        // does not start another one.
        m_connecting.set(true);
    }

    /**
     * Ends the connection and drops the client only when it is ready; a client that is still
     * connecting is kept.
     */
    public void dispose() {
        LogI("dispose");
        if (isReady()) {
            m_billingClient.endConnection();
            m_billingClient = null;
        }
    }

    /**
     * Replays every owned in-app purchase in the PURCHASED state to native code, acknowledged or
     * not; pending ones are skipped. Does nothing when not ready, because queryPurchases then
     * returns null.
     */
    public void restoreTransactions() {
        LogI("restoreTransactions");
        final List<Purchase> purchases = queryPurchases();
        if (purchases == null || purchases.isEmpty()) {
            LogI("\tnothing to restore");
        } else {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    LogI("\tproductId: " + purchase.getSku() + "; state: " + purchase.getPurchaseState() + "; orderId: " + purchase.getOrderId());
                    nativeOnProductPurchased(purchase.getSku(), purchase.getPurchaseState(), purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature());
                }
            }
        }
    }

    /**
     * Synchronous query of owned in-app purchases; returns null when not ready. A non-OK code is
     * logged, but the result's list is still returned.
     */
    public List<Purchase> queryPurchases() {
        LogI("queryPurchases");
        if (isReady()) {
            final Purchase.PurchasesResult result = m_billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK)
                LogE("\terror: " + billingResultToStr(result.getBillingResult()));
            return result.getPurchasesList();
        }
        return null;
    }

    /**
     * Turns the async details query into a blocking call. The listener fills details and sets
     * ready, while the calling thread polls every 100 ms for up to QUERY_TIMEOUT_MS. Always
     * returns the same list object, which is empty on error or timeout.
     */
    public List<SkuDetails> querySkuDetails(String skuType, List<String> skuList) {
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList).setType(skuType);

        // Atomic because the listener callback writes it and the polling loop reads it.
        AtomicBoolean ready = new AtomicBoolean(false);
        final List<SkuDetails> details = new ArrayList<>();
        m_billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                // On an error code nothing is added, so the caller sees an empty list.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    details.addAll(skuDetailsList);
                else
                    LogE("querySkuDetails; error: " + billingResultToStr(result));
                ready.set(true);
            }
        });

        // wait for the async response, up to the timeout
        long startTime = System.currentTimeMillis();
        // Example: with startTime 1000, the loop stops when ready is set or once the clock reaches
        // 11000 ms.
        while (!ready.get() && startTime + QUERY_TIMEOUT_MS > System.currentTimeMillis()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interruption is only logged; polling continues until ready or timeout.
                FL.e(LOG_TAG, e);
            }
        }

        if (!ready.get())
            LogE("\ttimeout");

        return details;
    }

    /**
     * Starts the purchase UI for one in-app product. A failure before the UI opens is reported as
     * a non-cancelled error followed by nativeOnProductRestored("", 0), the same pair that
     * onPurchasesUpdated sends on failure. A successful purchase is reported later through
     * onPurchasesUpdated.
     */
    public void launchPurchaseFlow(Activity activity, String productId) {
        LogI("launchPurchaseFlow; productId: " + productId);
        try {
            if (!isReady()) {
                LogE("service is disconnected");

                nativeOnProductError("service is disconnected", false);
                nativeOnProductRestored("", 0);
                return;
            }

            List<String> skuList = new ArrayList<>();
            skuList.add(productId);

            // Always INAPP here, so this path never buys subscriptions, even though GetSkuDetails
            // can look them up.
            String skuType = BillingClient.SkuType.INAPP;
            List<SkuDetails> skuDetails = querySkuDetails(skuType, skuList);
            if (skuDetails == null || skuDetails.isEmpty()) {
                LogE("couldn't get sku details, cancelling purchase");

                nativeOnProductError("couldn't get sku details, cancelling purchase", false);
                nativeOnProductRestored("", 0);
                return;
            }

            // Only one id was requested, so the first details entry is that product.
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails.get(0)).build();
            LogI("\tsuccessful launching");
            m_billingClient.launchBillingFlow(activity, flowParams);

        } catch (Exception e) {
            // Exceptions are only logged; native code gets no callback in that case.
            FL.e(e);
        }
    }

    /**
     * A null list sends one error-and-restored pair. With a list and an OK code, each
     * unacknowledged PURCHASED purchase is reported. With a non-OK code, the error pair is sent
     * once for each purchase in the list.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        String result = billingResultToStr(billingResult);
        LogI("onPurchaseUpdated; result: " + result);
        if (purchases == null) {
            LogI("\tpurchases is null");

            nativeOnProductError(result, CANCEL_PURCHASE_CODES.contains(billingResult.getResponseCode()));
            nativeOnProductRestored("", 0);
        } else {
            LogI("\tpurchases size: " + purchases.size());
            for (Purchase p : purchases) {
                int state = p.getPurchaseState();
                LogI("\tupdated: " + p.getSku() + "; state: " + state);
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Acknowledged and pending purchases get no callback here; restoreTransactions
                    // replays purchases once they are PURCHASED.
                    if (!p.isAcknowledged() && state == Purchase.PurchaseState.PURCHASED) {
                        LogI("\t\tsuccessful");

                        nativeOnProductPurchased(p.getSku(), p.getPurchaseState(), p.getOrderId(), p.getOriginalJson(), p.getSignature());
                    }
                } else {
                    LogI("\t\tfailed");

                    nativeOnProductError(result, CANCEL_PURCHASE_CODES.contains(billingResult.getResponseCode()));
                    nativeOnProductRestored("", 0);
                }
            }
        }
    }

    /**
     * Finds the owned purchase whose order id matches, may report its cost to marketing, then
     * consumes it so the product can be bought again. If nothing matches, nothing is reported or
     * consumed; exceptions are only logged.
     */
    public void consumePurchase(String orderId, float costDollars, boolean shouldReport, Map<String, String> map) {
        LogI("consumePurchase; orderId: " + orderId + "; costDollars: " + costDollars);
        try {
            Purchase targetPurchase = null;
            for (Purchase purchase : queryPurchases()) {
                if (purchase.getOrderId().equals(orderId)) {
                    targetPurchase = purchase;
                    break;
                }
            }

            if (targetPurchase == null) {
                return;
            }

            // A zero price, or a restored purchase passed in with shouldReport false, skips
            // marketing, but the purchase is still consumed.
            if (costDollars > 0 && shouldReport) {
                reportPurchase(targetPurchase, costDollars, map);
            }

            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(targetPurchase.getPurchaseToken())
                    .build();
            // The consume result is only logged; native code is not told.
            m_billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult result, String outToken) {
                    LogI("\tconsumed with result: " + billingResultToStr(result));
                }
            });
        } catch (Exception e) {
            FL.e(e);
        }
    }

    private void reportPurchase(Purchase purchase, float costDollars, Map<String, String> additionalData) {
        LogI("reportPurchase;");

        MarketingManager.instance().onPurchase(purchase, costDollars, additionalData);
    }

    /**
     * Only replays owned purchases, which needs an already ready client.
     */
    @Override
    public void Enable() {
        restoreTransactions();
    }

    @Override
    public boolean IsReady() {
        return isReady();
    }

    /**
     * Maps the PurchaseType to the library SKU type, then converts each library details object to
     * the app's SkuDetails. The numeric price is parsed from the formatted price string and is 0.0
     * when parsing yields nothing. Blocks the same way querySkuDetails does.
     */
    @Override
    public List<com.norroren.PurchaseApi.SkuDetails> GetSkuDetails(PurchaseType type, List<String> skus) {
        final List<com.norroren.PurchaseApi.SkuDetails> result = new ArrayList<>();
        for (SkuDetails details : querySkuDetails(type == PurchaseType.SUBSCRIPTION ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP, skus))
            result.add(new com.norroren.PurchaseApi.SkuDetails(details.getSku(), details.getPrice(), details.getPriceCurrencyCode(), PriceParser.Parse(details.getPrice()).orElse(0.0)));
        return result;
    }

    @Override
    public void LaunchPurchaseFlow(Activity activity, String sku) {
        launchPurchaseFlow(activity, sku);
    }

    /**
     * Does nothing; purchase results arrive through onPurchasesUpdated instead.
     */
    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // A restored purchase was reported when it was first bought, so only a new one is reported.
    @Override
    public void ClosePurchaseFlow(String sku, String trid, float price, boolean restore, Map<String, String> parameters) {
        // trid is matched against order ids in consumePurchase.
        consumePurchase(trid, price, !restore, parameters);
    }

    public static native void nativeOnProductPurchased(String productId, int state, String orderId, String receiptBase64Value, String signature);
    public static native void nativeOnProductError(String error, boolean cancelled);
    /**
     * Every failure path calls this with an empty id and state 0 right after nativeOnProductError.
     */
    public static native void nativeOnProductRestored(String productId, int state);
}
