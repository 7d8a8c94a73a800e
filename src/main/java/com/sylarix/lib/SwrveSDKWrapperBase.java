package com.sylarix.lib;

import com.swrve.sdk.SwrveIAPRewards;
import com.swrve.sdk.SwrveSDK;

/**
 * Shared Swrve calls of the SDK wrappers. They throw when Swrve has not been started; the
 * wrappers decide what to do with that.
 */
public class SwrveSDKWrapperBase {

    protected static void iap(int quantity, String productId, double price, String currency, SwrveIAPRewards rewards) {
        SwrveSDK.iap(quantity, productId, price, currency, rewards);
    }
}
