/*
 * Immutable product listing that PurchaseApi.GetSkuDetails returns, pairing each SKU with its
 * price.
 */
package com.norroren.PurchaseApi;

public class SkuDetails {
    private final String mSku;
    private final String mPrice;
    private final String mCurrencyCode;
    /**
     * Numeric form of the price; mPrice keeps the text form and mCurrencyCode its currency.
     */
    private final double mPriceAmount;

    public SkuDetails(String sku, String price, String currencyCode, double priceAmount) {
        mSku = sku;
        mPrice = price;
        mCurrencyCode = currencyCode;
        mPriceAmount = priceAmount;
    }

    public String GetSku() {
        return mSku;
    }

    public String GetPrice() {
        return mPrice;
    }

    public String GetCurrencyCode() {
        return mCurrencyCode;
    }

    public double GetPriceAmount() {
        return mPriceAmount;
    }
}
