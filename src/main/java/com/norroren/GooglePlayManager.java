/*
 * Bridges Google Sign-In and Play Games for one FragmentActivity and reports outcomes to native
 * code through the native callbacks. The host must call onCreate first, because it builds the
 * sign-in client, and then forward its lifecycle calls and onActivityResult. A sign-in is either
 * silent, gated by the mResolvingError and mNeedConnectOnStart flags, or interactive through the
 * sign-in intent. Both paths end in onConnected on success: it builds the achievements client,
 * looks up the current player, and passes the server auth code and player id to native code on an
 * AsyncTask. The two flags are saved to and restored from the activity's Bundle so they survive
 * the activity being recreated.
 */
package com.norroren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bosphere.filelogger.FL;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.lang.ref.WeakReference;

public class GooglePlayManager {

    /**
     * Request code for the achievements screen; onActivityResult checks its result only for the
     * 10001 code.
     */
    private static final int RC_UNUSED = 5001;

    /**
     * While true, loginInSilently does nothing. This class only sets it to false, or restores it
     * from saved state.
     */
    private boolean mResolvingError = false;
    /**
     * Silent sign-in runs only while this is true. It is set by login(true), by onStop (true when
     * signed in) and by onResume (true when not signed in).
     */
    private boolean mNeedConnectOnStart = false;

    /**
     * Set in onConnected and cleared in onDisconnected; unlockAchievement and showAchievements
     * test it for null before using it.
     */
    private AchievementsClient mAchievementsClient;
    private GoogleSignInClient  mGoogleSignInClient;

    private final FragmentActivity mActivity;

    /**
     * onStop only drops this reference; a task that is already running keeps going.
     */
    private GooglePlayAsyncTask mAsyncTask = null;

    /**
     * Request code for the interactive sign-in intent; its result clears mResolvingError and
     * completes or fails the connection.
     */
    private static final int REQUEST_RESOLVE_ERROR = 9001;
    private static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 9002;
    private static final int REQUEST_ACHIEVEMENTS = 9003;

    /**
     * The keys carry a class prefix because they go into the same Bundle the host activity saves
     * its own state into.
     */
    private static final String STATE_RESOLVING_ERROR = "GooglePlayManager_mResolvingError";
    private static final String STATE_NEED_CONNECT_ON_START = "GooglePlayManager_mNeedConnectOnStart";

    /**
     * Passed to requestServerAuthCode, so the account returned after sign-in carries a server auth
     * code issued for this client id.
     */
    private static final String SERVER_CLIENT_ID = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";

    private static final String LOG_TAG="GooglePlayManager";

    /**
     * Only stores the activity; mGoogleSignInClient stays null until onCreate runs.
     */
    public GooglePlayManager(FragmentActivity activity){
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        FL.d(LOG_TAG, "GooglePlayManager onCreate");
        // Asks for the games scope and a server auth code on top of the default games sign-in, so
        // getServerAuthCode in onConnected returns a code.
        mGoogleSignInClient = GoogleSignIn.getClient(mActivity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestScopes(new Scope("https://www.googleapis.com/auth/games"))
                        .requestServerAuthCode(SERVER_CLIENT_ID)
                        .build());

        // Restore saved state.
        mResolvingError = (savedInstanceState != null && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false));
        // On first creation the Bundle is null, so both flags start as false.
        mNeedConnectOnStart = (savedInstanceState != null && savedInstanceState.getBoolean(STATE_NEED_CONNECT_ON_START, false));
    }

    /**
     * getLastSignedInAccount is queried twice: once for the log line and once for the returned
     * value.
     */
    private boolean isSignedIn(){
        FL.d(LOG_TAG, "isSignedIn " + (GoogleSignIn.getLastSignedInAccount(mActivity) != null));
        return GoogleSignIn.getLastSignedInAccount(mActivity) != null;
    }

    /**
     * login(true) only enables silent sign-in, which can still be skipped while mResolvingError is
     * set. login(false) always opens the account picker, and its result arrives in
     * onActivityResult under REQUEST_RESOLVE_ERROR.
     */
    public void login(boolean connectOnStart) {
        if (connectOnStart){
            mNeedConnectOnStart = connectOnStart;
            loginInSilently();
        }
        else{
            FL.d(LOG_TAG, "GooglePlayManager login start");
            mActivity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), REQUEST_RESOLVE_ERROR);
        }
    }

    private void loginInSilently(){
        FL.e(LOG_TAG, "loginInSilently() " + mResolvingError + " " + mNeedConnectOnStart);
        // Example: signed in at onStop, so the flag becomes true, and the next onStart then signs
        // in silently.
        if (!mResolvingError && mNeedConnectOnStart) {
            FL.d(LOG_TAG, "loginInSilently()");
            // The listener is scoped to the activity, so Play Services removes it when the
            // activity stops.
            mGoogleSignInClient.silentSignIn().addOnCompleteListener(mActivity,
                    new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task) {
                            if (task.isSuccessful()) {
                                FL.d(LOG_TAG, "loginInSilently(): success");
                                onConnected(task.getResult());
                            } else {
                                FL.d(LOG_TAG, "loginInSilently(): failure " + task.getException().toString());
                                // A failed silent sign-in drops the achievements client and
                                // reports an error (true) to native code.
                                onDisconnected();
                                nativeOnGooglePlayFailedToConnect(true);
                            }
                        }
                    });
        }
    }

    /**
     * The sign-out call is made even when no account is signed in. onDisconnected runs whether or
     * not it succeeds.
     */
    public void logout(){
        FL.d(LOG_TAG, "GooglePlayManager process logout");
        if (!isSignedIn()) {
            FL.w(LOG_TAG, "logout() called, but was not signed in!");
        }
        mGoogleSignInClient.signOut().addOnCompleteListener(mActivity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        boolean successful = task.isSuccessful();
                        FL.d(LOG_TAG, "signOut(): " + (successful ? "success" : "failed"));
                        onDisconnected();
                    }
                });
    }

    public void onStart() {
        FL.d(LOG_TAG, "GooglePlayManager onStart");
        // Runs only if the flag was set by the previous onStop, by login(true) or by the restored
        // state.
        loginInSilently();
    }

    public void onStop() {
        FL.d(LOG_TAG, "GooglePlayManager onStop");
        // Records whether the user is signed in, so the next onStart reconnects silently only in
        // that case.
        mNeedConnectOnStart = isSignedIn();
        if(mNeedConnectOnStart) {
            FL.d(LOG_TAG, "GooglePlayManager onStop. need auto reconnect on next start");
        }
        mAsyncTask = null;
    }

    public void onResume() {
        FL.d(LOG_TAG, "onResume()");
        // The check is inverted here: a user who is already signed in is not signed in again on
        // every resume. Example: signed in, so the flag is false and loginInSilently skips.
        mNeedConnectOnStart = !isSignedIn();
        loginInSilently();
    }

    public void onSaveInstanceState(Bundle outState) {
        FL.d(LOG_TAG, "GooglePlayManager onSaveInstanceState");
        // Both flags are written so that onCreate can restore them if the activity is recreated.
        outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
        outState.putBoolean(STATE_NEED_CONNECT_ON_START, mNeedConnectOnStart);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FL.e(LOG_TAG, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);

        if (requestCode == REQUEST_RESOLVE_ERROR) {
            // Cleared before the result is checked, so silent sign-in is allowed again whatever
            // the outcome.
            mResolvingError = false;
            if (resultCode == Activity.RESULT_OK) {
                onConnected(GoogleSignIn.getSignedInAccountFromIntent(data).getResult());
            } else {
                FL.e(LOG_TAG, "GooglePlayManager resolve error failed. result code: " + resultCode);
                // A user cancellation reports false; any other non-OK code reports true.
                nativeOnGooglePlayFailedToConnect(resultCode != Activity.RESULT_CANCELED);
            }
        }
        else if (requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR) {
            if (resultCode == Activity.RESULT_OK) {
                FL.d(LOG_TAG, "GooglePlayManager recover from play services error success");
            } else {
                FL.e(LOG_TAG, "GooglePlayManager recover from play services error failed with result code: " + resultCode);
                nativeOnGooglePlayFailedToConnect(true);
            }
        }
        else if(requestCode == RC_UNUSED){
            // The code treats 10001 from the achievements screen as needing a reconnect: it signs
            // out and tells native code the user logged out.
            if(resultCode == 10001){
                FL.d(LOG_TAG, "GooglePlayManager need reconnect");
                logout();
                nativeOnGooglePlayLogout();
            }
        }
    }

    /**
     * The auth code is read before the player lookup starts. Native code hears of success only
     * after that lookup completes, and the lookup's failure is also reported as a connection
     * error.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        FL.d(LOG_TAG, "onConnected(): connected to Google Apis");
        mAchievementsClient = Games.getAchievementsClient(mActivity, googleSignInAccount);
        GamesClient gamesClient = Games.getGamesClient(mActivity, googleSignInAccount);
        // Play Games popups, such as achievement banners, are shown attached to this container
        // view in the activity layout.
        gamesClient.setViewForPopups(mActivity.findViewById(R.id.container_pop_up));

        final String authCode = googleSignInAccount.getServerAuthCode();

        PlayersClient playersClient = Games.getPlayersClient(mActivity, googleSignInAccount);
        playersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(@NonNull Task<Player> task) {
                try {
                    Player player = task.getResult(ApiException.class);
                    // The token and player id reach native code on a background thread through
                    // GooglePlayAsyncTask.
                    sendConnectionSuccessResultToNative(authCode, player.getPlayerId());
                } catch (ApiException apiException) {
                    // The player is not signed in or if there is a problem with their
                    // account.
                    nativeOnGooglePlayFailedToConnect(true);
                }
            }
        });
    }

    private void onDisconnected() {
        FL.d(LOG_TAG, "onDisconnected()");
        // Once this is null, unlockAchievement only logs and showAchievements falls back to
        // interactive login.
        mAchievementsClient = null;
    }

    private native void nativeOnGooglePlayConnected(String token, String playerId);
    /**
     * Its flag is false only when the user cancelled the sign-in screen.
     */
    private native void nativeOnGooglePlayFailedToConnect(boolean error);
    private native void nativeOnGooglePlayLogout();

    /**
     * Each success creates a new task; AsyncTask runs each instance only once.
     */
    private void sendConnectionSuccessResultToNative(String token, String playerId) {
        mAsyncTask = new GooglePlayAsyncTask(mActivity);
        mAsyncTask.execute(token, playerId);
    }

    /**
     * Non-static, so doInBackground can call the outer instance's native methods.
     */
    private class GooglePlayAsyncTask extends AsyncTask<String, String, Void> {
        private WeakReference<FragmentActivity> activityWeakReference;

        GooglePlayAsyncTask(FragmentActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(String... params) {
            FL.d(LOG_TAG, "GooglePlayManager doInBackground");
            // The parameters are read in the order sendConnectionSuccessResultToNative passes
            // them: token first, then player id.
            String token = params[0];
            String playerId = params[1];
            try {
                // A null or empty auth code counts as a failed connection.
                if (!TextUtils.isEmpty(token)) {
                    FL.d(LOG_TAG, "GooglePlayManager login success. name: " + playerId);
                    nativeOnGooglePlayConnected(token, playerId);
                }
                else {
                    nativeOnGooglePlayFailedToConnect(true);
                }
            } catch (Exception e) {
                FL.e(LOG_TAG, "GooglePlayManager getAccessToken fatal error: " + e);
                // An exception thrown by the native success callback is turned into a failure
                // report.
                nativeOnGooglePlayFailedToConnect(true);
            }
            return null;
        }
    }

    /**
     * The unlock is not awaited. When there is no connection, the unlock is only logged and is not
     * kept for later.
     */
    public void unlockAchievement(String achievementId){
        if (mAchievementsClient != null) {
            FL.d(LOG_TAG, "GooglePlayManager unlockAchievement: " + achievementId);
            mAchievementsClient.unlock(achievementId);
        } else {
            FL.e(LOG_TAG, "GooglePlayManager unlockAchievement " + achievementId + " failed. Api not connected");
        }
    }

    public void showAchievements(){
        FL.e(LOG_TAG, "showAchievements " + (mAchievementsClient != null && isSignedIn()));
        // Without a client or an account, no achievements screen opens: the user gets the sign-in
        // picker and must ask again afterwards.
        if(mAchievementsClient != null && isSignedIn()){
            mAchievementsClient.getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            // Started with RC_UNUSED so that onActivityResult can detect the
                            // reconnect result from this screen.
                            mActivity.startActivityForResult(intent, RC_UNUSED);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            handleException(e, "GooglePlayManager showAchievements failed. Api not connected");
                        }
                    });
        } else {
            login(false);
        }
    }

    private void handleException(Exception e, String details) {
        // The status stays 0 unless the exception is an ApiException, in which case its status
        // code is shown in the dialog.
        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        String message = details + " Status " + status + " Exception message " + e.getMessage();
        new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }
}
