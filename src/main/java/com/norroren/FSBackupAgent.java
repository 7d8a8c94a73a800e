/*
 * Backs up and restores the shared preferences file named by PREFS through Android's key/value
 * backup, and lets app code signal that a new backup is needed. onCreate registers one preferences
 * helper under PREFS_BACKUP_KEY; onBackup and onRestore only log and then delegate to that helper.
 */
package com.norroren;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;

public class FSBackupAgent extends BackupAgentHelper
{
	final static String PREFS = "backup_user_preferences";
    final static String PREFS_BACKUP_KEY = "prefs";
    
    /**
     * Created on the first requestBackup call from whatever context is passed then, and reused
     * afterwards.
     */
    static BackupManager	mBackupManager;
    
	// Allocate a helper and add it to the backup agent
	@Override
	public void onCreate() {
		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, PREFS);
		addHelper(PREFS_BACKUP_KEY, helper);
	}
	
	@Override
	public void onBackup(
				ParcelFileDescriptor 	oldState,
                BackupDataOutput 		data,
                ParcelFileDescriptor 	newState)
            			throws IOException {
		Log.i("FSBackupAgent", "onBackup");
		super.onBackup(oldState, data, newState);
	}
	
	@Override
	public void onRestore(
				BackupDataInput 	data,
                int 				appVersionCode,
				ParcelFileDescriptor 	newState)
            			throws IOException {
		Log.i("FSBackupAgent", "onRestore");
		super.onRestore(data, appVersionCode, newState);
	}
	
	public static  void requestBackup(Context context) {
		if (mBackupManager == null) {
			mBackupManager = new BackupManager(context);
		}
		// Only marks the data as changed; the system runs onBackup later.
		mBackupManager.dataChanged();
	}
}
