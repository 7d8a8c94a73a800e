/*
 * Drives UnityAdsManager's showAd against a UnityMonetization that records the placements it
 * shows, with readiness and finish state set in each test. Results are read back as placement
 * names and as the native calls EngineLog kept. setUp resets static state first, so each test
 * starts with no ready placement and an empty log.
 */
package com.norroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.ads.UnityAds.FinishState;
import com.unity3d.services.monetization.UnityMonetization;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import engine.EngineLog;

/** Rewarded ads, as the engine creates the manager and asks it to show one. */
@RunWith(RobolectricTestRunner.class)
public class UnityAdsTest {
    private UnityAdsManager ads;

    @Before
    public void setUp() {
        TestState.reset();
        ads = new UnityAdsManager(Robolectric.buildActivity(Activity.class).setup().get(), "3001", false);
    }

    @Test
    public void completedRewardedAdTellsTheEngine() {
        assertFalse(UnityMonetization.testMode); // made for production
        UnityMonetization.setReady("Reward", FinishState.COMPLETED);
        ads.showAd();
        assertEquals(Collections.singletonList("Reward"), UnityMonetization.shown);
        assertEquals(Collections.singletonList("nativeOnFinishAd(true)"), EngineLog.calls());
    }

    @Test
    public void skippedOrFailedAdsGiveFalseAndNothingShowsWhenNotReady() {
        // Neither of the next two calls shows anything: first no placement is ready, then only
        // "rewardedVideo" is, so only a ready "Reward" placement gets shown.
        ads.showAd();
        UnityMonetization.setReady("rewardedVideo", FinishState.COMPLETED);
        ads.showAd();
        assertTrue(UnityMonetization.shown.isEmpty());
        UnityMonetization.setReady("Reward", FinishState.SKIPPED);
        ads.showAd();
        UnityMonetization.setReady("Reward", FinishState.ERROR);
        ads.showAd();
        // Four showAd calls give two entries: SKIPPED and ERROR each report false, and the two
        // not-ready calls report nothing.
        assertEquals(Arrays.asList("nativeOnFinishAd(false)", "nativeOnFinishAd(false)"), EngineLog.calls());
    }
}
