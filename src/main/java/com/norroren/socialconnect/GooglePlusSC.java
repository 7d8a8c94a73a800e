/*
 * Wraps a GooglePlusHelper for one activity. It forwards lifecycle calls and activity results to
 * the helper, exposes sign-in, sign-out, sharing, cloud save and achievements, and reports sign-in
 * state to native code through nativeUpdateGoogleButtons. The helper start and user-initiated
 * sign-in are gated by mGameStart. setGameStart sets that flag only when the game has started and
 * Play services is available, then calls onStart so the helper starts straight away. onCreate
 * replaces the helper made in the constructor and calls setup on the new one with the stored
 * client mask and scopes.
 */
package com.norroren.socialconnect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusShare;

public class GooglePlusSC implements GooglePlusHelper.GameHelperListener {

    private static final String LOG_TAG = "GooglePlusSC";

    /** Client is main interface to Play Games */
    public static final int CLIENT_GAMES     = 0x01;
    /** Client used to sign in with Google APIs */
    public static final int CLIENT_PLUS      = 0x02;	
    /** Client used to communicate with the App State Service. */
    public static final int CLIENT_APPSTATE  = 0x04;
    /** Client of interface. Supports Games, Plus and AppState */
    public static final int CLIENT_ALL       = CLIENT_GAMES | CLIENT_PLUS | CLIENT_APPSTATE;

    /**
     * A bitmask of the CLIENT_ values. CLIENT_ALL is 0x01 | 0x02 | 0x04, which is 0x07.
     */
    protected int mRequestedClients = CLIENT_ALL;

    protected String mDebugTag = LOG_TAG;
    protected boolean mDebugLog = false;

    protected GooglePlusHelper mHelper;

    private String[] mAdditionalScopes;

    private boolean mGameStart = false;
    private Activity mActivity;

    /**
     * Called with no extra scopes, the varargs parameter stores an empty array rather than null.
     */
    protected GooglePlusSC(int clientsToUse) {
        setRequestedClients(clientsToUse);
    }

    public GooglePlusSC(Activity activity)
    {
        mActivity = activity;
        mHelper = new GooglePlusHelper(mActivity);
        setRequestedClients(CLIENT_ALL);
    }

    protected void setRequestedClients(int requestedClients, String...additionalScopes) {
        mRequestedClients = requestedClients;
        mAdditionalScopes = additionalScopes;
    }

    public void onCreate(Bundle savedInstanceState) {
        mHelper = new GooglePlusHelper(mActivity);
        // The stored debug setting is applied before setup. After setup, debug logging is switched
        // on with LOG_TAG whatever mDebugLog holds.
        if (mDebugLog) mHelper.enableDebugLog(mDebugLog, mDebugTag);
        mHelper.setup(this, mRequestedClients, mAdditionalScopes);
        mHelper.enableDebugLog(true, LOG_TAG);
    }

    public void onStart() {
        // Does nothing until setGameStart has set mGameStart, so a lifecycle onStart before that
        // point does not start the helper.
        if (!mGameStart) {
            return;
        }

        mHelper.onStart(mActivity);
    }

    public void onStop() {
        mHelper.onStop();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        mHelper.onActivityResult(requestCode, resultCode, intent);
    }

    public boolean isSignedIn() {
        return mHelper.isSignedIn();
    }

    public void beginUserInitiatedSignIn() 
    {
        if (!mGameStart) {
            return;
        }

        mHelper.beginUserInitiatedSignIn();
    }

    public void signOut() {
        mHelper.signOut();
        // The native buttons switch to signed-out straight after signOut, without waiting for any
        // result.
        nativeUpdateGoogleButtons(false);
    }

    protected void showAlert(String message) {
        mHelper.showAlert(message);
    }


    protected void showAlert(String title, String message) {
        mHelper.showAlert(title, message);
    }


    protected void enableDebugLog(boolean enabled, String tag) {
        this.mDebugLog = enabled;
        this.mDebugTag = tag;
        // The fields are kept so that a helper created later in onCreate picks them up. An
        // existing helper is updated at once.
        if (mHelper != null) {
            mHelper.enableDebugLog(enabled, tag);
        }
    }


    protected String getInvitationId() {
        return mHelper.getInvitationId();
    }


    protected void reconnectClients(int whichClients) {
        mHelper.reconnectClients(whichClients);
    }


    protected String getScopes() {
        return mHelper.getScopes();
    }


    protected String[] getScopesArray() {
        return mHelper.getScopesArray();
    }


    protected boolean hasSignInError() {
        return mHelper.hasSignInError();
    }


    protected GooglePlusHelper.SignInFailureReason getSignInError() {
        return mHelper.getSignInError();
    }

    @Override
    public void onSignInFailed() {
        nativeUpdateGoogleButtons(false);
    }

    @Override
    public void onSignInSucceeded() {
        Log.d(LOG_TAG, "onSignInSucceeded");
        nativeUpdateGoogleButtons(true);
    }

    public void sharing(String message) {
        Intent shareIntent = new PlusShare.Builder(mActivity)
                .setType("text/plain")
                .setText(message)
                .getIntent();

        // Check that Google Play services is available
        int resultCode =   GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
        Log.d(LOG_TAG, "isGooglePlayServicesAvailable returned " + resultCode);

        // The share intent is started, with request code 0, only when Play services reports
        // SUCCESS. Any other code is logged and the method returns.
        if(resultCode != ConnectionResult.SUCCESS) {
            Log.d(LOG_TAG, "Google Play services not available. Show error dialog.");
            return;
        }
        else {
            mActivity.startActivityForResult(shareIntent, 0);
        }

    }

    public void saveToCloud(String state) {
        if (mHelper != null) {
            mHelper.saveToCloud(state);
        }
    }

    public void setGameStart(boolean gameStarted) 
    {  
        // For example, setGameStart(true) on a device without Play services leaves mGameStart
        // false, so the onStart call that follows returns early.
        mGameStart = gameStarted && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity) == ConnectionResult.SUCCESS;
        this.onStart();
    }

    public void showAchievements() {
        if (mHelper != null) {
            mHelper.ShowAchievements();
        }
    }

    public void unlockAchievement(String id) {
        if (mHelper != null) {
            mHelper.unlockAchievement(id);
        }
    }

    /**
     * Implemented in native code. It receives true on sign-in success and false on sign-in failure
     * or sign-out.
     */
    public native void nativeUpdateGoogleButtons(boolean signedIn);
}
