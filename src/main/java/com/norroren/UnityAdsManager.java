/*
 * Initializes Unity Monetization for a game id and, on request, shows the "Reward" placement,
 * reporting how the ad ended to native code through nativeOnFinishAd. The constructor starts
 * initialization. showAd acts only once the placement reports ready and its content type is
 * SHOW_AD. ShowAdListener turns the finish state into a success or failure flag.
 */
package com.norroren;

import android.app.Activity;

import com.bosphere.filelogger.FL;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.UnityServices;
import com.unity3d.services.monetization.IUnityMonetizationListener;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;
import com.unity3d.services.monetization.placementcontent.purchasing.PromoAdPlacementContent;

public class UnityAdsManager {
    private final Activity _activity;

    private UnityMonetizationListener listener = new UnityMonetizationListener();
    private ShowAdListener showAdListener = new ShowAdListener();
    /**
     * Placement checked in showAd and compared in onAdFinished; a completed ad counts as success
     * only for this id.
     */
    private String rewardedPlacementId = "Reward";

    public UnityAdsManager(Activity activity, String gameId, boolean testMode) {
        this._activity = activity;

        UnityMonetization.initialize(activity, gameId, listener, testMode);
    }

    /**
     * When the placement is not ready or its content is of another type, the call returns with no
     * ad shown and no call to native code.
     */
    public void showAd() {
        if(UnityMonetization.isReady(rewardedPlacementId)) {
            final PlacementContent placementContent = UnityMonetization.getPlacementContent(rewardedPlacementId);
            if(placementContent.getType().equalsIgnoreCase("SHOW_AD")){
                final ShowAdPlacementContent showAdPlacementContent = (ShowAdPlacementContent) placementContent;
                showAdPlacementContent.show(_activity, showAdListener);
            }
        }
    }

    private class ShowAdListener implements IShowAdListener {
        @Override
        public void onAdStarted(String placementId) {
        }

        @Override
        public void onAdFinished(String placementId, UnityAds.FinishState finishState) {
            FL.d("UnityAdsManager", "PlacementId: " + placementId + " " + finishState);
            if (finishState == UnityAds.FinishState.COMPLETED) {
                if(placementId.equals(rewardedPlacementId)) {
                    nativeOnFinishAd(true);
                }
            } else if (finishState == UnityAds.FinishState.SKIPPED) {
                nativeOnFinishAd(false);
            } else if (finishState == UnityAds.FinishState.ERROR) {
                nativeOnFinishAd(false);
            }
        }

    }

    private class UnityMonetizationListener implements IUnityMonetizationListener {
        @Override
        public void onPlacementContentReady(String placementId, PlacementContent placementContent) {
            switch (placementId) {
                case "mixedPlacement":
                    if(placementContent instanceof PromoAdPlacementContent){
                        PromoAdPlacementContent promoAdPlacementContent = (PromoAdPlacementContent) placementContent;
                    } else if(placementContent instanceof ShowAdPlacementContent){
                        ShowAdPlacementContent showAdPlacementContent = (ShowAdPlacementContent) placementContent;
                    }
                    break;
                case "rewardedVideo":
                    if(placementContent instanceof ShowAdPlacementContent){
                        ((ShowAdPlacementContent) placementContent).isRewarded();
                    }
                    break;
                case "Reward":
                    if(placementContent instanceof ShowAdPlacementContent){
                        ((ShowAdPlacementContent) placementContent).isRewarded();
                    }
                    break;
            }
        }

        @Override
        public void onPlacementContentStateChange(String placementId, PlacementContent placementContent, UnityMonetization.PlacementContentState previousState, UnityMonetization.PlacementContentState newState) {

        }

        @Override
        public void onUnityServicesError(UnityServices.UnityServicesError unityServicesError, String message) {

        }
    }

    /**
     * Implemented in a native library bound to this class; it receives one flag per reported
     * finish, true only for a completed reward.
     */
    private native void nativeOnFinishAd(boolean success);
}
