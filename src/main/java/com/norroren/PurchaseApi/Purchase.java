/*
 * Immutable record of a purchase: product SKU, order ID, and optionally its signature and raw JSON
 * text.
 */
package com.norroren.PurchaseApi;

public class Purchase {

    private final String mSku;
    private final String mOrderId;
    private final String mSignature;
    private final String mJson;

    public Purchase(String sku, String orderId, String signature, String json) {
        mSku = sku;
        mOrderId = orderId;
        mSignature = signature;
        mJson = json;
    }

    /**
     * For purchases without signed data; signature and JSON become empty strings, not null.
     */
    public Purchase(String sku, String orderId) {
        this(sku, orderId, "", "");
    }

    public String GetSku() {
        return mSku;
    }

    public String GetOrderId() {
        return mOrderId;
    }

    public String GetSignature() {
        return mSignature;
    }

    public String GetOriginalJson() {
        return mJson;
    }
}
