/*
 * Holds the state checks that all marketing managers share. Initialize marks a manager usable, and
 * SetUserId starts or stops its session. TrackSession, SendEvent and OnPurchase forward to the
 * subclass hooks only when both flags are set. Subclasses set up their SDK in an overriding
 * Initialize and call super last, then fill in the empty Impl hooks. Calls made out of order are
 * logged and dropped.
 */
package com.norroren.Marketing;

import android.app.Application;

import com.android.billingclient.api.Purchase;
import com.bosphere.filelogger.FL;

import java.util.Map;

abstract class BaseServiceManager {
    /**
     * Set only by SetUserId: a non-empty uid starts the session and an empty one stops it.
     */
    private boolean mSessionStarted = false;
    private boolean mInitialized = false;

    public boolean Initialize(Application application) {
        mInitialized = true;
        return true;
    }

    public boolean Initialized() {
        return mInitialized;
    }

    /**
     * A call that would not change the session state is dropped before the hook runs; for example,
     * a second non-empty uid while the session is started never reaches SetUserIdImpl.
     */
    public void SetUserId(String uid) {
        if (!mInitialized) {
            FL.e("Invalid flow. Set user id is impossible before initialization.");
            return;
        }

        boolean shouldStart = !uid.isEmpty();

        if (shouldStart == mSessionStarted) {
            FL.d("Invalid flow. Session has been already " + (shouldStart ? "started" : "stopped"));
            return;
        }

        SetUserIdImpl(uid);
        // Updated only after the hook has run.
        mSessionStarted = shouldStart;
        FL.i("Session has been " + (mSessionStarted ? "started" : "stopped"));
    }

    public boolean SessionStarted() {
        return mSessionStarted;
    }

    public void TrackSession() {
        if (!mInitialized) {
            FL.e("Invalid flow. Track session is impossible before initialization.");
            return;
        }
        if (!mSessionStarted) {
            FL.e("Invalid flow. Track session is impossible before start session.");
            return;
        }

        TrackSessionImpl();
    }

    public void SendEvent(String name, Map<String, String> event_params)
    {
        if (!mInitialized) {
            FL.e("Invalid flow. Log event is impossible before initialization.");
            return;
        }
        if (!mSessionStarted) {
            FL.e("Invalid flow. Log event is impossible before start session.");
            return;
        }

        SendEventImpl(name, event_params);
    }

    public void OnPurchase(Purchase purchase, float dollarCost, Map<String, String> additionalData) {
        if (!mInitialized) {
            FL.e("Invalid flow. Log purchase event is impossible before initialization.");
            return;
        }
        if (!mSessionStarted) {
            FL.e("Invalid flow. Log purchase event is impossible before start session.");
            return;
        }

        OnPurchaseImpl(purchase, dollarCost, additionalData);
    }

    /**
     * Default for managers that do not report an SDK version.
     */
    public String GetSdkVersion() {
        return "";
    }

    protected void SetUserIdImpl(String uid) {
    }

    protected void TrackSessionImpl() {
    }

    protected void SendEventImpl(String name, Map<String, String> event_params)
    {
    }

    protected void OnPurchaseImpl(Purchase purchase, float dollarCost, Map<String, String> additionalData) {
    }



}
