/*
 * Product categories used to select which SKU details GetSkuDetails queries.
 */
package com.norroren.PurchaseApi;

public enum PurchaseType {
    REPEATABLE,
    SUBSCRIPTION,
    SINGLE
}
