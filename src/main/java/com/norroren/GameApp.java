/*
 * Application class that installs multidex, starts the marketing and social-connect managers and
 * requests a backup at startup. It also offers typed reads and writes of the preferences file that
 * FSBackupAgent backs up.
 */
package com.norroren;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.norroren.Marketing.MarketingManager;
import com.norroren.socialconnect.SocialConnectMng;

import java.util.Map;

public class GameApp extends MultiDexApplication {
	static final String LOG_TAG = "GameApp";
 	@Override
	public void onCreate() {
        super.onCreate();
        MarketingManager.instance().onApplicationCreate(this);
        SocialConnectMng.instance().onCreateApplication(this);
        FSBackupAgent.requestBackup(this);
	}
 	
 	@Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Done in attachBaseContext, which runs before onCreate, so classes in secondary dex files
        // can load by the time onCreate runs.
        MultiDex.install(this);
    }
	
 	@Override
   	public void onLowMemory() {
   		super.onLowMemory();
   	}
 	
 	/**
 	 * Accepts only Long, String and Float; an Integer, such as an autoboxed literal 5, returns
 	 * false and writes nothing. Writes are applied asynchronously, and then a backup is requested.
 	 */
 	public boolean StorePreferences (String preferenceId, Object value) {
 		SharedPreferences prefs = getSharedPreferences(FSBackupAgent.PREFS, MODE_PRIVATE);
 		
 		if (value instanceof Long) {
 			prefs.edit().putLong(preferenceId, (Long)value).apply();
 		} 
 		else if (value instanceof String) {
 			prefs.edit().putString(preferenceId, (String)value).apply();
 		}
 		else if (value instanceof Float) {
 			prefs.edit().putFloat(preferenceId, (Float)value).apply();
 		}
 		else {
 			Log.e(LOG_TAG, "Unsupported type of data to store.");
 			return false;
 		}
 		
 		prefs.edit().apply();
    	
    	// Notify the backup service that user preferences changed
    	FSBackupAgent.requestBackup(this);
    	
    	return true;
 	}
 	
 	/**
 	 * Returns the stored boxed value (Long, String or Float as written by StorePreferences), or
 	 * null when the id is absent; callers must cast it.
 	 */
 	public Object LoadPreferences (String preferenceId) {
 		SharedPreferences prefs = getSharedPreferences(FSBackupAgent.PREFS, MODE_PRIVATE);
		Map<String, ?> prefsMap = prefs.getAll();
		return prefsMap.get(preferenceId);
 	}
}
