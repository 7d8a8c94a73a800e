/*
 * Signs the player in to Google Play Games services. setup builds a GoogleSignInClient with the
 * scopes chosen by the client bit flags, onStart starts a silent sign-in, and onActivityResult
 * handles the results of the sign-in and achievements screens. mAccount is the signed-in state
 * that every call reads, while mConnecting marks a silent sign-in whose answer is still wanted;
 * onStop, signOut and a user sign-in clear it. setup must run first, otherwise most entry points
 * log and return. The cloud-save and achievement calls do nothing unless signed in.
 */
package com.norroren.socialconnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;

import com.bosphere.filelogger.FL;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Snapshot;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * GooglePlusSC's helper: signs the player in to Google (Games, Plus, cloud state) silently when
 * started and through the sign-in screen when the user asks, tells its listener the outcome, and
 * while signed in unlocks and shows achievements and saves the game state to the cloud.
 */
public class GooglePlusHelper {

    /** Told the outcome of every sign-in attempt. */
    public interface GameHelperListener {
        /**
         * Called after a failed silent sign-in, after a failed or cancelled sign-in screen, and
         * when the achievements screen asks for a reconnect.
         */
        void onSignInFailed();

        /**
         * Also called by beginUserInitiatedSignIn when the player is already signed in, without a
         * new sign-in taking place.
         */
        void onSignInSucceeded();
    }

    /** Why a user-initiated sign-in failed: the sign-in screen's result and the service status. */
    public static class SignInFailureReason {
        /**
         * mServiceErrorCode is NO_STATUS (-1) when the sign-in screen returned no status.
         */
        private final int mActivityResultCode;
        private final int mServiceErrorCode;

        SignInFailureReason(int activityResultCode, int serviceErrorCode) {
            mActivityResultCode = activityResultCode;
            mServiceErrorCode = serviceErrorCode;
        }

        @Override
        public String toString() {
            return "SignInFailureReason(activityResult=" + mActivityResultCode
                    + ", serviceError=" + mServiceErrorCode + ")";
        }
    }

    private static final String LOG_TAG = "GooglePlusHelper";

    // Request codes apart from GooglePlayManager's (5001, 9001-9003) and the share screen's (0).
    private static final int RC_SIGN_IN = 9101;
    /**
     * Lets onActivityResult recognize a reconnect request coming back from the achievements
     * screen.
     */
    private static final int RC_ACHIEVEMENTS = 9102;
    /** Result of the achievements screen when the Games connection has to be made again. */
    private static final int RESULT_RECONNECT_REQUIRED = 10001;
    /** Service status for a failed sign-in screen that gave none. */
    private static final int NO_STATUS = -1;

    /**
     * Requested on top of the default games sign-in options, according to the flags passed to
     * setup.
     */
    private static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
    private static final String SCOPE_PLUS = "https://www.googleapis.com/auth/plus.login";
    private static final String SCOPE_APPSTATE = "https://www.googleapis.com/auth/appstate";
    /**
     * Every saveToCloud opens this one snapshot, so each save replaces the contents of the last.
     */
    private static final String CLOUD_SAVE_NAME = "game_state";

    private Activity mActivity;
    private GameHelperListener mListener;
    private GoogleSignInClient mSignInClient;
    /**
     * Empty until setup runs, so getScopes returns "" and getScopesArray returns an empty array
     * before then.
     */
    private String[] mScopes = new String[0];

    /**
     * Null means signed out. isSignedIn also requires Google Sign-In's last signed-in account.
     */
    private GoogleSignInAccount mAccount;
    // True while a silent sign-in is under way; its answer is dropped once this is cleared.
    private boolean mConnecting = false;
    /**
     * Null after a success or a cancel, and cleared when a user sign-in starts.
     */
    private SignInFailureReason mSignInFailureReason;

    private boolean mDebugLog = false;
    private String mDebugTag = LOG_TAG;

    public GooglePlusHelper(Activity activity) {
        mActivity = activity;
    }

    public void enableDebugLog(boolean enabled, String tag) {
        mDebugLog = enabled;
        mDebugTag = tag;
    }

    private void debugLog(String message) {
        if (mDebugLog) {
            FL.d(mDebugTag, "GooglePlusHelper: " + message);
        }
    }

    /**
     * Example: flags CLIENT_GAMES and CLIENT_PLUS give the games and plus.login scopes, in that
     * order, followed by any extra scopes. Duplicates are not removed.
     */
    public void setup(GameHelperListener listener, int clientsToUse, String... additionalScopes) {
        mListener = listener;

        List<String> scopes = new ArrayList<>();
        if ((clientsToUse & GooglePlusSC.CLIENT_GAMES) != 0) scopes.add(SCOPE_GAMES);
        if ((clientsToUse & GooglePlusSC.CLIENT_PLUS) != 0) scopes.add(SCOPE_PLUS);
        if ((clientsToUse & GooglePlusSC.CLIENT_APPSTATE) != 0) scopes.add(SCOPE_APPSTATE);
        // The varargs array itself can be passed as an explicit null, hence the check.
        if (additionalScopes != null) scopes.addAll(Arrays.asList(additionalScopes));
        mScopes = scopes.toArray(new String[0]);

        GoogleSignInOptions.Builder options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        for (String scope : mScopes) {
            options.requestScopes(new Scope(scope));
        }
        mSignInClient = GoogleSignIn.getClient(mActivity, options.build());
        debugLog("setup, scopes: " + getScopes());
    }

    private boolean isSetUp(String operation) {
        if (mSignInClient == null) {
            FL.e(LOG_TAG, operation + ": setup() was not called");
            return false;
        }
        return true;
    }

    /**
     * mActivity is replaced on each start, so dialogs and result listeners use the current
     * activity. A silent sign-in is skipped when one is already pending or the player is signed
     * in.
     */
    public void onStart(Activity activity) {
        mActivity = activity;
        if (!isSetUp("onStart") || isSignedIn() || mConnecting) {
            return;
        }
        debugLog("onStart: signing in silently");
        connect();
    }

    /**
     * Only the local state is dropped; the Google account stays signed in, so the next onStart
     * signs in again silently. Clearing mConnecting makes any late answer be ignored.
     */
    public void onStop() {
        debugLog("onStop: disconnecting");
        mConnecting = false;
        mAccount = null;
    }

    private void connect() {
        mConnecting = true;
        // The listener is tied to the activity, so the Tasks API removes it when that activity
        // stops.
        mSignInClient.silentSignIn().addOnCompleteListener(mActivity, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                // An answer that arrives after onStop, signOut or a user sign-in has cleared the
                // flag is dropped, so it can't override the newer state.
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                if (task.isSuccessful()) {
                    onConnected(task.getResult());
                } else {
                    debugLog("silent sign-in failed: " + task.getException());
                    mListener.onSignInFailed();
                }
            }
        });
    }

    private void onConnected(GoogleSignInAccount account) {
        debugLog("signed in");
        mAccount = account;
        mSignInFailureReason = null;
        mListener.onSignInSucceeded();
    }

    /**
     * A null reason (a cancel) still tells the listener, but logs no warning and leaves
     * hasSignInError false.
     */
    private void signInFailed(SignInFailureReason reason) {
        mAccount = null;
        mSignInFailureReason = reason;
        if (reason != null) {
            FL.w(LOG_TAG, "sign-in failed: " + reason);
        }
        mListener.onSignInFailed();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes reach here too, because the activity forwards every
        // result, so those are ignored.
        if ((requestCode != RC_SIGN_IN && requestCode != RC_ACHIEVEMENTS) || !isSetUp("onActivityResult")) {
            return;
        }
        debugLog("onActivityResult request " + requestCode + " result " + resultCode);

        if (requestCode == RC_SIGN_IN) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // getResult(ApiException.class) throws on failure, and the exception's status
                    // code is recorded in the failure reason.
                    onConnected(GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class));
                } catch (ApiException e) {
                    signInFailed(new SignInFailureReason(resultCode, e.getStatusCode()));
                }
            } else {
                // A cancel by the user is no error.
                signInFailed(resultCode == Activity.RESULT_CANCELED ? null : new SignInFailureReason(resultCode, NO_STATUS));
            }
        } else if (resultCode == RESULT_RECONNECT_REQUIRED) {
            debugLog("achievements screen asks to reconnect: signing out");
            signOut();
            mListener.onSignInFailed();
        }
    }

    public boolean isSignedIn() {
        // Another sign-out of the same Google account (GooglePlayManager's) counts too.
        return mAccount != null && GoogleSignIn.getLastSignedInAccount(mActivity) != null;
    }

    public void beginUserInitiatedSignIn() {
        if (!isSetUp("beginUserInitiatedSignIn")) {
            return;
        }
        // Instead of showing the sign-in screen again, the listener is told of success at once.
        if (isSignedIn()) {
            FL.w(LOG_TAG, "beginUserInitiatedSignIn: already signed in");
            mListener.onSignInSucceeded();
            return;
        }
        // A silent sign-in still under way no longer counts.
        mConnecting = false;
        mSignInFailureReason = null;
        debugLog("starting the sign-in screen");
        // The result comes back through onActivityResult under RC_SIGN_IN.
        mActivity.startActivityForResult(mSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    public void signOut() {
        if (!isSetUp("signOut")) {
            return;
        }
        // The state is cleared at once, before the sign-out finishes, so isSignedIn is false right
        // away; the outcome is only logged.
        mConnecting = false;
        mAccount = null;
        mSignInClient.signOut().addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                debugLog("signOut: " + (task.isSuccessful() ? "done" : "failed"));
            }
        });
    }

    /** Signs in again silently; one Google sign-in serves every client, so all are reconnected. */
    public void reconnectClients(int whichClients) {
        if (!isSetUp("reconnectClients")) {
            return;
        }
        debugLog("reconnectClients " + whichClients);
        // whichClients is only logged. isSignedIn stays false until the silent answer arrives, and
        // no check is made for a silent sign-in that is already pending.
        mAccount = null;
        connect();
    }

    public void showAlert(String message) {
        new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .create().show();
    }

    public void showAlert(String title, String message) {
        new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .create().show();
    }

    /** This sign-in brings no game invitations, so there is none to hand on. */
    public String getInvitationId() {
        return null;
    }

    public String getScopes() {
        // The scopes are joined with single spaces, so two scopes give one string with one space
        // between them.
        return TextUtils.join(" ", mScopes);
    }

    public String[] getScopesArray() {
        // A copy is returned, so callers can't change mScopes.
        return mScopes.clone();
    }

    public boolean hasSignInError() {
        return mSignInFailureReason != null;
    }

    public SignInFailureReason getSignInError() {
        return mSignInFailureReason;
    }

    public void saveToCloud(final String state) {
        if (!isSignedIn()) {
            FL.w(LOG_TAG, "saveToCloud: not signed in, state not saved");
            return;
        }
        // A snapshots client is made on each call with the current account. A failed open is only
        // logged, and the commit is not awaited.
        final SnapshotsClient snapshots = Games.getSnapshotsClient(mActivity, mAccount);
        snapshots.open(CLOUD_SAVE_NAME).addOnCompleteListener(mActivity, new OnCompleteListener<Snapshot>() {
            @Override
            public void onComplete(Task<Snapshot> task) {
                if (!task.isSuccessful()) {
                    FL.e(LOG_TAG, "saveToCloud: open failed: " + task.getException());
                    return;
                }
                Snapshot snapshot = task.getResult();
                snapshot.writeBytes(state.getBytes(StandardCharsets.UTF_8));
                snapshots.commitAndClose(snapshot);
                // The log counts chars, not bytes. For example, "é" is 1 char but 2 UTF-8 bytes
                // written.
                debugLog("saveToCloud: saved " + state.length() + " chars");
            }
        });
    }

    public void ShowAchievements() {
        if (!isSignedIn()) {
            FL.w(LOG_TAG, "ShowAchievements: not signed in");
            return;
        }
        Games.getAchievementsClient(mActivity, mAccount).getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        // The result comes back under RC_ACHIEVEMENTS, so onActivityResult can
                        // spot a reconnect request.
                        mActivity.startActivityForResult(intent, RC_ACHIEVEMENTS);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        FL.e(LOG_TAG, "ShowAchievements failed: " + e);
                    }
                });
    }

    public void unlockAchievement(String id) {
        if (!isSignedIn()) {
            FL.w(LOG_TAG, "unlockAchievement " + id + ": not signed in");
            return;
        }
        debugLog("unlockAchievement " + id);
        // The unlock is sent without waiting for a result; an unlock made while signed out is
        // logged and lost, not queued.
        Games.getAchievementsClient(mActivity, mAccount).unlock(id);
    }
}
