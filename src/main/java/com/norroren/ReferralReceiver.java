/*
 * Stores the install referrer carried by the INSTALL_REFERRER broadcast in the default shared
 * preferences, and Referrer reads it back, returning "" until a non-empty value has been saved.
 */
package com.norroren;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.bosphere.filelogger.FL;

public class ReferralReceiver extends BroadcastReceiver {
	
	private final static String REFERRER_ID = "referrer";
	private final static String REFERRER_KEY = "referrerValue";

	/**
	 * Broadcasts without extras, with another action, or with a null or empty referrer leave the
	 * stored value untouched; any exception is caught and its stack trace printed.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
    	try {
    		Bundle extras = intent.getExtras();
    		if (extras == null)
            {
    			return;
            }
    		
            String action = intent.getAction();
            if (!action.equals("com.android.vending.INSTALL_REFERRER")) {
            	return;
            }
            
            String referrerId = extras.getString(REFERRER_ID);
            FL.i("ReferralReceiver", "onReceive: Referrer is <" + referrerId + ">");

            if ( referrerId == null || referrerId.length() == 0)
            	return;

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(REFERRER_KEY, referrerId);
            // commit writes synchronously, so the value is persisted before onReceive returns.
            editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public static String Referrer(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(REFERRER_KEY, "");
    }
}
