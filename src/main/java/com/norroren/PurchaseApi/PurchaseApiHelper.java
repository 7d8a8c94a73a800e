/*
 * Declares entry points implemented in native code that Java uses to report purchases, purchase
 * errors and restored products.
 */
package com.norroren.PurchaseApi;

public class PurchaseApiHelper {

    public static native void nativeOnProductPurchased(String sku, int purchaseType, String orderId, String json, String signature, String price);
    public static native void nativeOnProductError(String sku, boolean restore);
    public static native void nativeOnProductRestored(String sku, int purchaseType);
}
