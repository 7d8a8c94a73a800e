/*
 * Stand-in for Unity Ads / Monetization (com.unity3d, not served here): a promotion placement; the
 * stand-in serves none.
 */
package com.unity3d.services.monetization.placementcontent.purchasing;

import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class PromoAdPlacementContent extends PlacementContent {
    @Override
    public String getType() {
        return "PROMO_AD";
    }
}
