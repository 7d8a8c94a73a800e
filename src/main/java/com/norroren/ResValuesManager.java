/*
 * Looks up app resources by name at run time, returning null from most getters when the named
 * resource is absent. getUrls builds download URLs from a prefix string plus the pack manager's
 * data resolution and texture name. It caches the result in a static field, so later calls return
 * the first result whatever arguments they pass.
 */
package com.norroren;

import android.content.Context;

import com.bosphere.filelogger.FL;

public class ResValuesManager {
    /**
     * Cache for getUrls; once set, it is not rebuilt for the rest of the process.
     */
    private static String[] mUrls = null;

    public static String getAppName(Context context) {
        int appNameStringId = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
        if (appNameStringId == 0) return null;

        return context.getResources().getString(appNameStringId);
    }

    public static int[] getResolutions(Context context) {
        int resolutionsId = context.getResources().getIdentifier("resolutions", "array", context.getPackageName());
        if (resolutionsId == 0) return null;

        return context.getResources().getIntArray(resolutionsId);
    }

    /**
     * With the obb_packs feature on, the result is a single URL; with prefix P, resolution R and
     * texture name T it is P/R/T/main.obb. Otherwise there is one URL per entry of the "urls"
     * array, in the same order.
     */
    public static String[] getUrls(Context context, PackFilesManager fileManager) {
        if (mUrls != null)
            return mUrls;

        int urlsId = context.getResources().getIdentifier("urls", "array", context.getPackageName());
        int urlsPrefixId = context.getResources().getIdentifier("urlsPrefix", "string", context.getPackageName());

        String prefix = context.getResources().getString(urlsPrefixId);
        prefix = prefix + "/" + fileManager.getDataResolution() + "/" + fileManager.getTexturesName() + "/";

        if (SupportedFeaturesHelper.isOBBPacksSupported()) {
            mUrls = new String[1];
            mUrls[0] = prefix + "main.obb";
        } else {
            mUrls = new String[context.getResources().getStringArray(urlsId).length];

            int i = 0;
            for (String url : context.getResources().getStringArray(urlsId)) {
                // The audio pack, matched ignoring case, skips the resolution and texture segments
                // and becomes the bare prefix + "/" + name; every other entry gets the full
                // prefix.
                if (url.equalsIgnoreCase("dataAudio.afgpack")) {
                    mUrls[i] = context.getResources().getString(urlsPrefixId) + "/" + url;
                    FL.d("URLS", mUrls[i]);
                } else {
                    mUrls[i] = prefix + url;
                    FL.d("URLS", mUrls[i]);
                }
                ++i;
            }
        }

        return mUrls;
    }

    public static int[] getResourcesSize(Context context) {
        int resourcesSizeId = context.getResources().getIdentifier("resourcesSize", "array", context.getPackageName());
        if (resourcesSizeId == 0) return null;

        return context.getResources().getIntArray(resourcesSizeId);
    }

    public static String[] getUrlsResolutions(Context context) {
        int urlsResolutionsId = context.getResources().getIdentifier("urlsResolutions", "array", context.getPackageName());
        if (urlsResolutionsId == 0) return null;

        return context.getResources().getStringArray(urlsResolutionsId);
    }

    public static String getStringValue(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        String res = context.getResources().getString(id);
        // Null and empty values both come back as "".
        return res == null || res.length() == 0 ? "" : res;
    }

}
