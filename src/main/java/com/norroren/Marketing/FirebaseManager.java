/*
 * Sends analytics events to Firebase for the marketing base class. Collection is turned off in
 * Initialize and switched on or off with the session in SetUserIdImpl. Event parameters are passed
 * as a Bundle of strings. TrackSessionImpl and OnPurchaseImpl are not overridden, so those base
 * calls stop after their checks.
 */
package com.norroren.Marketing;

import android.app.Application;
import android.os.Bundle;

import com.bosphere.filelogger.FL;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

class FirebaseManager extends BaseServiceManager {
    private FirebaseAnalytics mFirebaseAnalytics = null;

    private final String LOG_TAG = "FirebaseManager";

    @Override
    public boolean Initialize(Application application) {
        FL.i(LOG_TAG, "FirebaseManager will be initialized.");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
        // Unlike the other managers, no resource gates this one, so Initialize always succeeds.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);

        return super.Initialize(application);
    }

    @Override
    protected void SetUserIdImpl(String uid)  {
        // The uid is not passed to Firebase. A non-empty uid starts collection and an empty uid,
        // which stops the session, turns it off again.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(!uid.isEmpty());
    }

    @Override
    protected void SendEventImpl(String name, Map<String, String> event_params)
    {
        Bundle param_bundle = new Bundle();
        for (Map.Entry<String, String> entry : event_params.entrySet()) {
            param_bundle.putString(entry.getKey(), entry.getValue());
        }
        mFirebaseAnalytics.logEvent(name, param_bundle);
    }

    @Override
    public String GetSdkVersion() {
        // A fixed string, not read from the SDK.
        return "19.0.0";
    }
}
