/*
 * Stand-in for Unity Ads / Monetization (com.unity3d, not served here): receiver of a shown ad's start
 * and end.
 */
package com.unity3d.services.monetization.placementcontent.ads;

import com.unity3d.ads.UnityAds;

public interface IShowAdListener {
    void onAdStarted(String placementId);

    void onAdFinished(String placementId, UnityAds.FinishState finishState);
}
