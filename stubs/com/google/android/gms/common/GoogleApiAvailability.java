/*
 * Stand-in for Google Play services common (not served here): reports the availability code a
 * test set (ConnectionResult.SUCCESS until then).
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static volatile int sAvailability = ConnectionResult.SUCCESS;

    /** The code isGooglePlayServicesAvailable answers from now on. */
    public static void setAvailability(int code) {
        sAvailability = code;
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return sAvailability;
    }
}
