/*
 * Builds the PurchaseApi as a BillingService, initialized with the application's base context
 * rather than the Activity itself.
 */
package com.norroren.PurchaseApi;

import android.app.Activity;

import com.norroren.Billing.BillingService;

public class PurchaseApiCreator {

    public static PurchaseApi Create(Activity activity) {
        BillingService service = new BillingService();
        service.initialize(activity.getApplication().getBaseContext());
        return service;
    }
}
