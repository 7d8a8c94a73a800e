/*
 * Stand-in for Unity Ads / Monetization (com.unity3d, not served here): a ready ad. Showing it records the
 * placement in UnityMonetization.shown, uses it up, and ends with the finish state it was made
 * ready with.
 */
package com.unity3d.services.monetization.placementcontent.ads;

import android.app.Activity;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class ShowAdPlacementContent extends PlacementContent {
    private final String placementId;
    private final UnityAds.FinishState finishState;

    public ShowAdPlacementContent(String placementId, UnityAds.FinishState finishState) {
        this.placementId = placementId;
        this.finishState = finishState;
    }

    @Override
    public String getType() {
        return "SHOW_AD";
    }

    public boolean isRewarded() {
        return true;
    }

    public void show(Activity activity, IShowAdListener listener) {
        UnityMonetization.shown.add(placementId);
        UnityMonetization.ready.remove(placementId);
        listener.onAdStarted(placementId);
        listener.onAdFinished(placementId, finishState);
    }
}
