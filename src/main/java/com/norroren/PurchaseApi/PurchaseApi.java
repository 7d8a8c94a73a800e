/*
 * Contract for a billing backend: a readiness check, SKU detail queries by PurchaseType, starting
 * a purchase from an Activity, forwarding that Activity's results, and closing a purchase flow.
 */
package com.norroren.PurchaseApi;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.Map;

public interface PurchaseApi {
    void Enable();

    boolean IsReady();

    List<SkuDetails> GetSkuDetails(PurchaseType type, List<String> skus);

    void LaunchPurchaseFlow(Activity activity, String sku);

    void OnActivityResult(int requestCode, int resultCode, Intent data);

    void ClosePurchaseFlow(String sku, String trid, float price, boolean restore, Map<String, String> parameters);
}
