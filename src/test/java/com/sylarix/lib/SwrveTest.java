/*
 * Checks SwrveSDKWrapper against the purchases SwrveSDK records, after TestState.reset has rerun
 * GameApp.onCreate.
 */
package com.sylarix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norroren.TestState;
import com.swrve.sdk.SwrveIAPRewards;
import com.swrve.sdk.SwrveSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Swrve purchases, as the engine reports them once GameApp started Swrve. */
@RunWith(RobolectricTestRunner.class)
public class SwrveTest {
    @Before
    public void setUp() {
        TestState.reset();
    }

    @Test
    public void purchaseReachesSwrveAsOneItem() {
        SwrveIAPRewards rewards = new SwrveIAPRewards();
        // One purchase is expected, with quantity 1 and the same rewards object; the last two
        // arguments are not among the recorded fields checked.
        SwrveSDKWrapper.trackIap("gems_100", 0.99, "EUR", rewards, "Gems", "v2");
        assertEquals(1, SwrveSDK.iaps.size());
        SwrveSDK.Iap iap = SwrveSDK.iaps.get(0);
        assertEquals(1, iap.quantity);
        assertEquals("gems_100", iap.productId);
        assertEquals(0.99, iap.price, 0);
        assertEquals("EUR", iap.currency);
        assertSame(rewards, iap.rewards);
    }

    @Test
    public void failuresOnlyLogAndPushTokenIsIgnored() {
        SwrveSDKWrapper.registerPushToken("token");
        // After SwrveSDK.reset, the same trackIap records no purchase, and no exception is
        // expected to reach the test.
        SwrveSDK.reset();
        SwrveSDKWrapper.trackIap("gems_100", 0.99, "EUR", new SwrveIAPRewards(), "Gems", "v2");
        assertTrue(SwrveSDK.iaps.isEmpty());
    }
}
