/*
 * Feeds the marketing base class into Facebook App Events. Initialize requires the
 * facebook_enabled bool resource to be true, creates a logger and turns automatic event logging
 * off. TrackSessionImpl turns it back on and activates the app. Events and purchases copy their
 * string maps into a Bundle and flush at once.
 */
package com.norroren.Marketing;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.bosphere.filelogger.FL;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

class FacebookManager extends BaseServiceManager {
    private AppEventsLogger mAppEventsLogger = null;
    private Application mApplication = null;

    private final String LOG_TAG = "FacebookManager";


    /**
     * Returns false, so the base class stays uninitialized, when the resource is missing (id 0) or
     * set to false.
     */
    @Override
    public boolean Initialize(Application application) {
        Context context = application.getApplicationContext();

        int resources_id = context.getResources().getIdentifier("facebook_enabled", "bool", context.getPackageName());
        boolean key_exists = resources_id != 0;
        if (!key_exists) {
            FL.i(LOG_TAG, "Facebook's key \"facebook_enabled\" is not registered in Manifest file. FacebookManager cannot be initialized.");
            return false;
        }

        boolean is_enabled = context.getResources().getBoolean(resources_id);
        if (!is_enabled) {
            FL.i(LOG_TAG, "Facebook's key \"facebook_enabled\" set to \"false\". FacebookManager cannot be initialized.");
            return false;
        }

        FL.i(LOG_TAG, "FacebookManager will be initialized.");


        mApplication = application;
        mAppEventsLogger = AppEventsLogger.newLogger(application);
        // Automatic logging stays off until a session is tracked, so nothing is collected
        // automatically before then.
        FacebookSdk.setAutoLogAppEventsEnabled(false);

        return super.Initialize(application);
    }


    @Override
    public String GetSdkVersion() {
        return FacebookSdk.getSdkVersion();
    }

    @Override
    protected void TrackSessionImpl() {
        FacebookSdk.setAutoLogAppEventsEnabled(true);

        // Log an app activation event.
        AppEventsLogger.activateApp(mApplication);

	    // Records and sends the events immediately
        mAppEventsLogger.flush();
    }

    @Override
    protected void SendEventImpl(String name, Map<String, String> event_params)
    {
        // Every parameter is stored as a string.
        Bundle param_bundle = new Bundle();
        for (Map.Entry<String, String> entry : event_params.entrySet()) {
            param_bundle.putString(entry.getKey(), entry.getValue());
        }
        mAppEventsLogger.logEvent(name, param_bundle);
        // Flushing sends the event now rather than waiting for a batch.
        mAppEventsLogger.flush();
    }

    @Override
    protected void OnPurchaseImpl(Purchase purchase, float dollarCost, Map<String, String> additionalData) {
        Bundle param_bundle = new Bundle();
        for (Map.Entry<String, String> entry : additionalData.entrySet()) {
            param_bundle.putString(entry.getKey(), entry.getValue());
        }
        // Empty extra data uses the overload without parameters. The amount is taken from the
        // float's shortest decimal form, so 0.99f is 0.99 (widening it would give 0.9900000095367432).
        if (param_bundle.isEmpty())
            mAppEventsLogger.logPurchase(new BigDecimal(Float.toString(dollarCost)), Currency.getInstance("USD"));
        else
            mAppEventsLogger.logPurchase(new BigDecimal(Float.toString(dollarCost)), Currency.getInstance("USD"), param_bundle);
        mAppEventsLogger.flush();
    }


}
