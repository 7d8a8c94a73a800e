/*
 * Stand-in for Unity Ads / Monetization (com.unity3d, not served here): no placement is ready until a
 * test makes one ready with setReady (as the ad server would fill it); then the listener hears of
 * it and showing it ends with the given finish state. Shown placements are kept in shown.
 */
package com.unity3d.services.monetization;

import android.app.Activity;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UnityMonetization {
    public enum PlacementContentState {
    }

    public static String gameId;
    public static boolean testMode;
    public static IUnityMonetizationListener listener;
    public static final Map<String, PlacementContent> ready = new HashMap<>();
    public static final List<String> shown = new ArrayList<>();

    private UnityMonetization() {
    }

    public static void reset() {
        gameId = null;
        testMode = false;
        listener = null;
        ready.clear();
        shown.clear();
    }

    /** Fills a placement with an ad that ends with finishState when shown. */
    public static void setReady(String placementId, UnityAds.FinishState finishState) {
        PlacementContent content = new ShowAdPlacementContent(placementId, finishState);
        ready.put(placementId, content);
        if (listener != null) {
            listener.onPlacementContentReady(placementId, content);
        }
    }

    public static void initialize(Activity activity, String id, IUnityMonetizationListener monetizationListener, boolean test) {
        gameId = id;
        testMode = test;
        listener = monetizationListener;
    }

    public static boolean isReady(String placementId) {
        return gameId != null && ready.containsKey(placementId);
    }

    public static PlacementContent getPlacementContent(String placementId) {
        return ready.get(placementId);
    }
}
