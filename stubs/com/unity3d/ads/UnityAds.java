/*
 * Stand-in for Unity Ads / Monetization (com.unity3d, not served here): how a shown ad ended.
 */
package com.unity3d.ads;

public final class UnityAds {
    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    private UnityAds() {
    }
}
