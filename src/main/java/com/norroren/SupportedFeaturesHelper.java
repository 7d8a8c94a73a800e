/*
 * Answers feature-flag queries from the "supported_features" string array in the app's resources.
 * Init must run first: until it has loaded the array, or when the resource is absent, every query
 * returns false. Each public query checks one fixed feature name against the loaded list.
 */
package com.norroren;

import android.content.Context;

public class SupportedFeaturesHelper {

	public static void Init(Context context) {
		int supportedFeaturesId = context.getResources().getIdentifier("supported_features", "array", context.getPackageName());
		if ( supportedFeaturesId == 0 )
			return;
		// Stored statically, so one Init per process serves every caller, and a later Init
		// replaces the list.
		mSupportedFeatures = context.getResources().getStringArray(supportedFeaturesId);
	}
	
	static String[] getSupportedFeatures() { return mSupportedFeatures; }
	
	private static String[] mSupportedFeatures = null;

	public static boolean isApkExpansionsSupported() { return IsFeaturesSupported("apk_expansion_packs"); }
	public static boolean isOBBPacksSupported() { return IsFeaturesSupported("obb_packs"); }
	public static boolean isAutorotateSupported() { return IsFeaturesSupported("support_autorotate"); }
	public static boolean isResourcesUpdatable() { return IsFeaturesSupported("updatable_resources"); }
	public static boolean isAlawarVersion() { return IsFeaturesSupported("alawar_version"); }
	public static boolean isAmazonVersion() { return IsFeaturesSupported("amazon_version"); }
	public static boolean isStrictModeEnabled() { return IsFeaturesSupported("enable_strict_mode"); }
	public static boolean isFacebookEnabled() { return IsFeaturesSupported("enable_facebook"); }
	public static boolean isGettingReferrerEnabled() { return IsFeaturesSupported("enable_getting_referrer"); }
	public static boolean isCustomMoreGamesURL() { return IsFeaturesSupported("more_games_custom_url"); }
	public static boolean isAppsFlyerSupported() { return IsFeaturesSupported("enable_apps_flayer"); }
	public static boolean isAdMob() { return IsFeaturesSupported("enable_admob"); }
	
	/**
	 * Linear scan that ignores case, so an entry "OBB_PACKS" matches the query "obb_packs"; the
	 * first match returns true, so duplicate entries make no difference.
	 */
	private static boolean IsFeaturesSupported(String feature)
	{
		if ( mSupportedFeatures == null ) return false;
		
		for ( int i = 0; i < mSupportedFeatures.length; ++i )
		{	
			if ( mSupportedFeatures[i].equalsIgnoreCase(feature) )
				return true;			
		}
		return false;
	}

	public static boolean isGooglePlusSupported() {
		return IsFeaturesSupported("googleplus");
	}

	public static boolean isGetJar() { return IsFeaturesSupported("getjar"); }

	public static boolean isDisablePurchases() { return IsFeaturesSupported("disable_purchases"); }
}
