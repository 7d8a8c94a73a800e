/*
 * Saves the "referrer" extra of any received broadcast, whatever its action, under the key
 * "referrer" in the default shared preferences.
 */
package com.norroren;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.bosphere.filelogger.FL;

public class ReferrerReceiver extends BroadcastReceiver {
	
	public static final String REFERRER = "referrer";

	@Override
	public void onReceive(Context context, Intent intent) {
    	try {
    		Bundle extras = intent.getExtras();
    		if (extras == null)
            {
    			FL.w("ReferrerReceiver", "Referrer Intent extras is null" );
    			return;
            }
            // An empty string is still stored; only missing extras or a missing extra skip the
            // write, and any exception is caught and printed.
            String referrer = extras.getString(REFERRER);
            FL.w("ReferrerReceiver", "Referrer is:<" + referrer + ">" );
    		if (referrer == null)
                return;

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(REFERRER, referrer);
            editor.commit();

    	} catch (Exception e) { e.printStackTrace(); }
	}

}
