/* Stand-in for Google Play Billing (not served here): hears a consumption's result. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
