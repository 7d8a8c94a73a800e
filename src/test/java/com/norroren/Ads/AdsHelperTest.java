/*
 * Checks AdsHelper.getAdvertisingIdentifier against the advertising id, tracking flag and
 * availability code that the test sets. A set id comes back unchanged, while limited ad tracking
 * or an availability code of 1 makes the method return null.
 */
package com.norroren.Ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.norroren.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The advertising id, as the engine asks for it. */
@RunWith(RobolectricTestRunner.class)
public class AdsHelperTest {
    private Context context;

    @Before
    public void setUp() {
        // The settings below are made through static calls, so each test first resets the shared
        // TestState.
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void givesTheAdvertisingId() {
        AdvertisingIdClient.setAdvertisingId("38400000-8cf0-11bd-b23e-10b96e40000d", false);
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", AdsHelper.getAdvertisingIdentifier(context));
    }

    @Test
    public void noIdWhenTrackingIsLimitedOrPlayServicesAreMissing() {
        AdvertisingIdClient.setAdvertisingId("38400000-8cf0-11bd-b23e-10b96e40000d", true);
        assertNull(AdsHelper.getAdvertisingIdentifier(context));
        // Tracking is allowed again here, so the null that follows comes only from availability
        // code 1.
        AdvertisingIdClient.setAdvertisingId("38400000-8cf0-11bd-b23e-10b96e40000d", false);
        GoogleApiAvailability.setAvailability(1);
        assertNull(AdsHelper.getAdvertisingIdentifier(context));
    }
}
