/*
 * Stand-in for the Swrve SDK (com.swrve.sdk, not served here): keeps the started app's settings
 * and the purchases it is told of in memory; nothing is sent. Calls before createInstance throw.
 */
package com.swrve.sdk;

import android.app.Application;

import com.swrve.sdk.config.SwrveConfig;

import java.util.ArrayList;
import java.util.List;

public class SwrveSDK {
    /** One purchase as it reached Swrve. */
    public static final class Iap {
        public final int quantity;
        public final String productId;
        public final double price;
        public final String currency;
        public final SwrveIAPRewards rewards;

        Iap(int quantity, String productId, double price, String currency, SwrveIAPRewards rewards) {
            this.quantity = quantity;
            this.productId = productId;
            this.price = price;
            this.currency = currency;
            this.rewards = rewards;
        }
    }

    // What the app started Swrve with (null / 0 until createInstance).
    public static Application application;
    public static int appId;
    public static String apiKey;
    public static SwrveConfig config;
    public static final List<Iap> iaps = new ArrayList<>();

    public static void reset() {
        application = null;
        appId = 0;
        apiKey = null;
        config = null;
        iaps.clear();
    }

    public static void createInstance(Application app, int id, String key, SwrveConfig cfg) {
        application = app;
        appId = id;
        apiKey = key;
        config = cfg;
    }

    public static void iap(int quantity, String productId, double productPrice, String currency, SwrveIAPRewards rewards) {
        if (application == null) {
            throw new RuntimeException("Please call SwrveSDK.createInstance first");
        }
        iaps.add(new Iap(quantity, productId, productPrice, currency, rewards));
    }
}
