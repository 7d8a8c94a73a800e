/*
 * Stand-in for the Swrve SDK (com.swrve.sdk, not served here): the rewards of an in-app purchase,
 * handed on to SwrveSDK.iap as the caller built them.
 */
package com.swrve.sdk;

public class SwrveIAPRewards {
}
