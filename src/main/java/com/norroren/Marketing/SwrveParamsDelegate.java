/*
 * Supplies Swrve's app id, send interval and API key by looking up app resources by name on each
 * call. When a resource is missing, getIdentifier returns 0 and the getter returns a fixed default
 * instead of throwing.
 */
package com.norroren.Marketing;

import android.content.Context;

import com.sylarix.lib.SylarixSwrve;

class SwrveParamsDelegate implements SylarixSwrve.SylarixSwrveParamsDelegate {
    private final Context mContext;

    SwrveParamsDelegate(final Context context) {
        mContext = context;
    }

    @Override
    public int GetAppId() {
        final int tid_swrve_id = mContext.getResources().getIdentifier("swrve_app_id", "integer", mContext.getPackageName());
        // A missing swrve_app_id integer resource gives 0.
        return ((0 != tid_swrve_id) ? mContext.getResources().getInteger(tid_swrve_id): 0);
    }

    @Override
    public int GetSendInterval() {
        final int tid_swrve_send_timeout = mContext.getResources().getIdentifier("swrve_send_timeout", "integer", mContext.getPackageName());
        // A missing swrve_send_timeout resource gives 10, in whatever unit the Swrve library reads
        // this value.
        return ((0 != tid_swrve_send_timeout) ? mContext.getResources().getInteger(tid_swrve_send_timeout): 10);
    }

    @Override
    public String GetApiKey() {
        final int tid_swrve_api_key = mContext.getResources().getIdentifier("swrve_api_key", "string", mContext.getPackageName());
        // A missing swrve_api_key string resource gives an empty string.
        return ((0 != tid_swrve_api_key) ? mContext.getResources().getString(tid_swrve_api_key): "");
    }
}
