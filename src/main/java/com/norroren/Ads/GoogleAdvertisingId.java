/*
 * Reads the device advertising ID through Google Play services, returning null when it cannot be
 * read or the user has limited ad tracking.
 */
package com.norroren.Ads;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class GoogleAdvertisingId {
    public static String getAdvertisingIdentifier(Context context) {
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        String id = null;
        // An ID is only returned when tracking is not limited; otherwise id stays null.
        if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
            try {
                id = adInfo.getId();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return id;
    }
}
