/*
 * Static Swrve hooks: push token registration is only logged and dropped, while purchases go to
 * the base iap call.
 */
package com.sylarix.lib;

import android.util.Log;

import com.swrve.sdk.SwrveIAPRewards;

public class SwrveSDKWrapper extends SwrveSDKWrapperBase {

    private static final String LOG_TAG = "[SwrveSDKWrapperCore] ";

    public static void registerPushToken(String token) {
        Log.d(LOG_TAG, "registerPushToken ignored");
    }

    public static void trackIap(String productId,
                                double price,
                                String currency,
                                SwrveIAPRewards rewards,
                                String productName,
                                String variantId) {
        // Any Throwable from iap, errors included, is caught and logged, so a tracking failure
        // never reaches the caller.
        try {
            iap(1, productId, price, currency, rewards);
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Can't track iap " + e.getMessage());
        }
    }
}
