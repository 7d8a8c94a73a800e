/*
 * Drives the BillingService that HotelActivity creates as its mPurchaseApi, while each test sets
 * BillingClient's static catalogue, owned purchases, checkout lambda and setup response code.
 * Engine callbacks are read back from EngineLog, filtered to the nativeOnProduct calls, and
 * compared with strings built by purchased, error and RESTORED. The tests cover connecting and
 * reconnecting, setup retries, SKU lookups by product type, and failed, pending and paid purchase
 * flows. They also cover closing a purchase, which consumes it and reports it to AppsFlyer and the
 * Facebook AppEventsLogger. start must run before any call on api, because the field is only read
 * after the activity is built.
 */
package com.norroren.Billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.norroren.Marketing.MarketingManager;
import com.norroren.Marketing.MarketingService;
import com.norroren.PurchaseApi.PurchaseApi;
import com.norroren.PurchaseApi.PurchaseType;
import com.norroren.TestState;
import com.sylarix.farmscapes.HotelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import engine.EngineLog;

/** Purchases: the activity's PurchaseApi (a BillingService) against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingServiceTest {
    /**
     * The restore callback with an empty first argument and 0; the tests expect it after every
     * failed or unpaid purchase flow.
     */
    private static final String RESTORED = "nativeOnProductRestored(, 0)";
    /**
     * Billing answers are posted to the main looper, so tests advance them with idle or
     * runOneTask.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private HotelActivity activity;
    private PurchaseApi api;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        AppEventsLogger.sent.clear();
        // Two catalogue entries: the one-time product gems at "US$ 1,99" in USD, and the
        // subscription vip at "4 EUR". The tests read these back as the amounts 1.99 and 4.0.
        BillingClient.catalogue.add(new SkuDetails("{productId: gems, type: inapp, price: 'US$ 1,99', price_currency_code: USD}"));
        BillingClient.catalogue.add(new SkuDetails("{productId: vip, type: subs, price: '4 EUR', price_currency_code: EUR}"));
    }

    /**
     * Builds a gems purchase whose token and signature both derive from the order. For example,
     * purchase("o1", PURCHASED) has token to1 and signature sigo1.
     */
    private static Purchase purchase(String order, int state) throws Exception {
        return new Purchase("{productId: gems, orderId: " + order + ", purchaseToken: t" + order + ", purchaseState: " + state + "}", "sig" + order);
    }

    /**
     * The engine call expected for a bought gems item, carrying the order id, the raw JSON and the
     * signature exactly as the Purchase holds them.
     */
    private static String purchased(Purchase p) {
        return "nativeOnProductPurchased(gems, 1, " + p.getOrderId() + ", " + p.getOriginalJson() + ", " + p.getSignature() + ")";
    }

    private static String error(String message, boolean cancelled) {
        return "nativeOnProductError(" + message + ", " + cancelled + ")";
    }

    /** Starts the game; its onCreate makes the PurchaseApi, whose connection answers on the main looper. */
    private void start() {
        activity = Robolectric.buildActivity(HotelActivity.class).setup().get();
        api = ReflectionHelpers.getField(activity, "mPurchaseApi");
        looper.idle();
    }

    /**
     * Keeps only the purchase callbacks and then clears the whole log, so each assertion sees only
     * the calls made since the previous one.
     */
    private static List<String> billingCalls() {
        List<String> calls = new ArrayList<>();
        for (String call : EngineLog.calls()) if (call.startsWith("nativeOnProduct")) calls.add(call);
        EngineLog.clear();
        return calls;
    }

    /**
     * The checkout lambda gets the product and a list to add purchases to, and returns the
     * BillingResult of the flow.
     */
    private void buy(BillingClient.Checkout checkout, String sku) {
        BillingClient.checkout = checkout;
        api.LaunchPurchaseFlow(activity, sku);
    }

    @Test
    public void connectingRestoresOwnedPurchasesAndALostConnectionReconnects() throws Exception {
        Purchase owned = purchase("o1", Purchase.PurchaseState.PURCHASED);
        BillingClient.owned.addAll(Arrays.asList(owned, purchase("o2", Purchase.PurchaseState.PENDING)));
        start();
        assertTrue(api.IsReady());
        // Only the PURCHASED o1 reaches the engine; the PENDING o2 is owned but is never restored.
        assertEquals(Collections.singletonList(purchased(owned)), billingCalls());

        // Dropping the connection makes IsReady false at once. The reconnect only happens when the
        // looper runs, and it restores o1 a second time.
        BillingClient.dropConnection();
        assertFalse(api.IsReady());
        looper.idle();
        assertTrue(api.IsReady());
        assertEquals(Collections.singletonList(purchased(owned)), billingCalls());
    }

    @Test
    public void failedSetupRetriesUnlessTheCodeRulesItOut() {
        start();
        // Two tasks run while setup answers ERROR, and a retry is still queued after them; once
        // the code is OK, the next task connects.
        BillingClient.setupResponseCode = BillingResponseCode.ERROR;
        BillingClient.dropConnection();
        looper.runOneTask();
        looper.runOneTask();
        assertFalse(looper.isIdle());
        BillingClient.setupResponseCode = BillingResponseCode.OK;
        looper.runOneTask();
        assertTrue(api.IsReady());

        // Each of these three codes stops the retries: one task later the looper is idle and the
        // api stays not ready.
        for (int code : new int[] {BillingResponseCode.DEVELOPER_ERROR, BillingResponseCode.SERVICE_DISCONNECTED, BillingResponseCode.BILLING_UNAVAILABLE}) {
            BillingClient.setupResponseCode = code;
            BillingClient.dropConnection();
            looper.runOneTask();
            assertTrue("code " + code, looper.isIdle());
            assertFalse(api.IsReady());
        }
    }

    @Test
    public void getSkuDetailsListsTheAskedCatalogueProducts() {
        start();
        // "unknown" is not in the catalogue, so only gems comes back, and its price string "US$
        // 1,99" gives the amount 1.99.
        List<com.norroren.PurchaseApi.SkuDetails> found = api.GetSkuDetails(PurchaseType.REPEATABLE, Arrays.asList("gems", "unknown"));
        assertEquals(1, found.size());
        assertEquals("gems", found.get(0).GetSku());
        assertEquals("US$ 1,99", found.get(0).GetPrice());
        assertEquals("USD", found.get(0).GetCurrencyCode());
        assertEquals(1.99, found.get(0).GetPriceAmount(), 1e-9);
    }

    @Test
    public void productTypesMapToStoreTypes() {
        start();
        List<String> both = Arrays.asList("gems", "vip");
        // SUBSCRIPTION matches only vip, the subs entry, while SINGLE, like REPEATABLE above,
        // finds the inapp product gems.
        List<com.norroren.PurchaseApi.SkuDetails> subs = api.GetSkuDetails(PurchaseType.SUBSCRIPTION, both);
        assertEquals(1, subs.size());
        assertEquals("vip", subs.get(0).GetSku());
        assertEquals(4.0, subs.get(0).GetPriceAmount(), 0);
        assertEquals("gems", api.GetSkuDetails(PurchaseType.SINGLE, both).get(0).GetSku());
    }

    @Test
    public void anUnpaidPurchaseEndsInAnErrorAndAnEmptyRestore() {
        start();
        // With no checkout set by the test, the flow ends with code 6 and the message 'unpaid',
        // not flagged as cancelled, and then an empty restore; nothing is left owned.
        api.LaunchPurchaseFlow(activity, "gems");
        assertEquals(Arrays.asList(error("code: 6; message: 'unpaid';", false), RESTORED), billingCalls());
        assertTrue(BillingClient.owned.isEmpty());
    }

    @Test
    public void failedPurchaseFlowsReachTheEngineAsCancelledOrErrors() throws Exception {
        start();
        // USER_CANCELED reaches the engine flagged as cancelled, with the message 'user cancelled'
        // even though the result's own message is empty.
        buy((product, bought) -> new BillingResult(BillingResponseCode.USER_CANCELED, ""), "gems");
        assertEquals(Arrays.asList(error("code: 1; message: 'user cancelled';", true), RESTORED), billingCalls());
        // ITEM_NOT_OWNED and ITEM_UNAVAILABLE are also reported as cancelled, but they carry the
        // store's own message.
        for (int code : new int[] {BillingResponseCode.ITEM_NOT_OWNED, BillingResponseCode.ITEM_UNAVAILABLE}) {
            buy((product, bought) -> new BillingResult(code, "no"), "gems");
            assertEquals(Arrays.asList(error("code: " + code + "; message: 'no';", true), RESTORED), billingCalls());
        }
        Purchase pending = purchase("p1", Purchase.PurchaseState.PENDING);
        // A pending purchase produces no engine call at all: no purchase, no error and no restore.
        buy((product, bought) -> bought.add(pending) ? new BillingResult(BillingResponseCode.OK, "") : null, "gems");
        assertEquals(Collections.emptyList(), billingCalls());

        // A product missing from the catalogue fails before any checkout, with its own message and
        // not flagged as cancelled.
        api.LaunchPurchaseFlow(activity, "unknown");
        assertEquals(Arrays.asList(error("couldn't get sku details, cancelling purchase", false), RESTORED), billingCalls());
        // BILLING_UNAVAILABLE stops the reconnecting, as the setup test shows, so the next flow
        // reports a disconnected service.
        BillingClient.setupResponseCode = BillingResponseCode.BILLING_UNAVAILABLE;
        BillingClient.dropConnection();
        looper.idle();
        api.LaunchPurchaseFlow(activity, "gems");
        assertEquals(Arrays.asList(error("service is disconnected", false), RESTORED), billingCalls());
    }

    /** The engine starts marketing services as it does at a session start. */
    private static void startMarketing() {
        // Initializes AppsFlyer and Facebook and gives each the user id player1, the setup that
        // the closing tests report through.
        for (MarketingService service : new MarketingService[] {MarketingService.APPSFLYER, MarketingService.FACEBOOK}) {
            assertTrue(MarketingManager.instance().initializeMarketingSystem(service));
            MarketingManager.instance().setUserIdForMarketingSystem(service, "player1");
        }
    }

    @Test
    public void aPaidPurchaseReachesTheEngineOnceAndClosingConsumesAndReportsIt() throws Exception {
        start();
        startMarketing();
        Purchase paid = purchase("o1", Purchase.PurchaseState.PURCHASED);
        // The paid o1 reaches the engine exactly once, at the time it is bought.
        buy((product, bought) -> bought.add(paid) ? new BillingResult(BillingResponseCode.OK, "") : null, "gems");
        assertEquals(Collections.singletonList(purchased(paid)), billingCalls());

        // Closing with price 1.99, the flag false and level=3 consumes o1. It sends one
        // af_purchase event with the product, order, revenue and level, and one Facebook purchase
        // in USD, which is the currency code of the catalogue entry.
        api.ClosePurchaseFlow("gems", "o1", 1.99f, false, Collections.singletonMap("level", "3"));
        assertTrue(BillingClient.owned.isEmpty());
        assertEquals("af_purchase", AppsFlyerLib.events.get(0).getKey());
        Map<String, Object> values = AppsFlyerLib.events.get(0).getValue();
        assertEquals(Arrays.asList("gems", "o1", 1.99f, "3"), Arrays.asList(values.get("af_content_id"), values.get("af_receipt_id"), values.get("af_revenue"), values.get("level")));
        assertEquals(Collections.singletonList("purchase 1.99 USD {level=3}"), AppEventsLogger.sent);
    }

    @Test
    public void closingReportsOnlyNewPurchasesWithAPrice() throws Exception {
        BillingClient.owned.addAll(Arrays.asList(purchase("o1", Purchase.PurchaseState.PURCHASED), purchase("o2", Purchase.PurchaseState.PURCHASED)));
        start();
        startMarketing();
        // o1 is closed with the flag true and o2 with a price of 0; both are consumed, but neither
        // is reported.
        api.ClosePurchaseFlow("gems", "o1", 1.99f, true, Collections.emptyMap());
        api.ClosePurchaseFlow("gems", "o2", 0f, false, Collections.emptyMap());
        assertTrue(BillingClient.owned.isEmpty());
        BillingClient.owned.add(purchase("o3", Purchase.PurchaseState.PURCHASED));
        // An order id that matches no owned purchase consumes nothing, so o3 stays owned.
        api.ClosePurchaseFlow("gems", "unknown", 1.99f, false, Collections.emptyMap());
        assertEquals(1, BillingClient.owned.size());
        assertTrue(AppsFlyerLib.events.isEmpty());
        assertTrue(AppEventsLogger.sent.isEmpty());
    }
}
