/*
 * Base class for the social network connectors. The protected getters read the application,
 * activity and native caller from the SocialConnectMng singleton on each call. Subclasses
 * implement one hook for each application and activity lifecycle event, plus one for activity
 * results.
 */
package com.norroren.socialconnect;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.norroren.GameView;

abstract class SocialConnectInstance {
    /**
     * Nothing is cached here, so each call returns whatever the manager holds at that moment.
     */
    protected Application GetApplication() {
        return SocialConnectMng.instance().GetApplication();
    }
    protected Activity GetActivity() {
        return SocialConnectMng.instance().GetActivity();
    }
    protected GameView GetNativeCaller() {
        return SocialConnectMng.instance().GetNativeCaller();
    }

    public abstract void onCreateApplication(Application app, boolean shouldSendStatistics);
    public abstract void onCreate(Bundle savedInstanceState);
    public abstract void onSetActivity(Activity activity);
    public abstract void onSaveInstanceState(Bundle outState);
    public abstract void onStart();
    public abstract void onResume();
    public abstract void onPause();
    public abstract void onStop();
    public abstract void onDestroy();
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
