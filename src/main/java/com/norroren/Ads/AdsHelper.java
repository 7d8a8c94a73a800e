/*
 * Forwards advertising ID requests to the Google Play services lookup.
 */
package com.norroren.Ads;

import android.content.Context;

public class AdsHelper {
    public static String getAdvertisingIdentifier(Context context) {
        return GoogleAdvertisingId.getAdvertisingIdentifier(context);
    }
}
