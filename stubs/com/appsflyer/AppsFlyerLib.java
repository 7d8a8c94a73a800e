/*
 * Stand-in for the AppsFlyer SDK (com.appsflyer, not served here): keeps what it is given (dev key,
 * user id, launches, sessions, events, purchases to validate) in memory; nothing is sent, and a
 * start is answered as sent.
 */
package com.appsflyer;

import android.content.Context;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static String devKey;
    public static AppsFlyerConversionListener conversionListener;
    public static boolean collectImei = true;
    public static boolean collectAndroidId = true;
    public static String customerUserId;
    public static int starts;
    public static int sessions;
    /** Logged events: name and values. */
    public static final List<Map.Entry<String, Map<String, Object>>> events = new ArrayList<>();
    /** Purchases handed over for validation: the signature, purchase data, price, currency and
     *  extra values under "signature", "purchaseData", "price", "currency" and their own keys. */
    public static final List<Map<String, String>> validatedPurchases = new ArrayList<>();

    public static void reset() {
        devKey = null;
        conversionListener = null;
        collectImei = true;
        collectAndroidId = true;
        customerUserId = null;
        starts = 0;
        sessions = 0;
        events.clear();
        validatedPurchases.clear();
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setCollectIMEI(boolean collect) {
        collectImei = collect;
    }

    public void setCollectAndroidID(boolean collect) {
        collectAndroidId = collect;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public String getSdkVersion() {
        return "6.0.0";
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void start(Context context, String key, AppsFlyerRequestListener listener) {
        devKey = key;
        starts++;
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public void logSession(Context context) {
        sessions++;
    }

    public void logEvent(Context context, String name, Map<String, Object> values) {
        events.add(new AbstractMap.SimpleEntry<>(name, values));
    }

    public void validateAndLogInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
                                            String price, String currency, Map<String, String> additionalParameters) {
        Map<String, String> purchase = new HashMap<>(additionalParameters);
        purchase.put("signature", signature);
        purchase.put("purchaseData", purchaseData);
        purchase.put("price", price);
        purchase.put("currency", currency);
        validatedPurchases.add(purchase);
    }
}
