/*
 * Connects the game to the Facebook Android SDK for login, logout, token and user-id queries,
 * profile name, friend list, Open Graph sharing, game requests and a startup token check. Each
 * result goes back through a SocialConnectMng callback. onCreateApplication must run before
 * onCreate, because it creates the CallbackManager that the login, share and game-request
 * callbacks all register on. onActivityResult feeds that manager, which is how those callbacks
 * fire. mPendingShareData links Share to the login callback, which replays or fails a share that
 * was waiting for publish permission. mWakeUpRetry lets WakeUp retry itself once.
 */
package com.norroren.socialconnect;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.bosphere.filelogger.FL;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSC extends SocialConnectInstance {
    private static final String LOG_TAG = "FacebookSC";

    /**
     * Login requests READ_PERMISSIONS. hasPublishPermission needs every entry of
     * PUBLISH_PERMISSIONS to be granted, and Share requests them when one is missing.
     */
    private static final String READ_PERMISSIONS[] = { "public_profile", "user_friends"};
    private static final String PUBLISH_PERMISSIONS[] = {"publish_actions"};

    /**
     * Stays null until onCreateApplication runs, so onCreate and onActivityResult depend on that
     * call order.
     */
    private CallbackManager mCallbackManager;
    private AccessTokenTracker mAccessTokenTracker = null;
    /**
     * Set by onResume and cleared by onPause. A token change while paused is logged but not
     * reported to the manager.
     */
    private boolean isResumed = false;
    
    private GameRequestDialog mGameRequestDialog;
    /**
     * Cancel and error both report false with an empty recipient array, so the receiver always
     * gets a non-null array.
     */
    private FacebookCallback<GameRequestDialog.Result> mGameRequestCallback = new FacebookCallback<GameRequestDialog.Result>() {
        @Override
        public void onSuccess(GameRequestDialog.Result result) {
            // The array is sized to the recipient list so that toArray fills it in place, keeping
            // the list order.
            String recipients[] = new String[result.getRequestRecipients().size()];
            result.getRequestRecipients().toArray(recipients);
            FL.d(LOG_TAG, "Facebook sendAppRequest success. requestId: " + result.getRequestId());
            SocialConnectMng.instance().socialSendAppRequestCallback(true, recipients);
        }

        @Override
        public void onCancel() {
            Log.d(LOG_TAG, "Facebook sendAppRequest cancel");
            String recipients[] = new String[0];
            SocialConnectMng.instance().socialSendAppRequestCallback(false, recipients);
        }

        @Override
        public void onError(FacebookException exception) {
            Log.e(LOG_TAG, "Facebook sendAppRequest error: " + exception);
            String recipients[] = new String[0];
            SocialConnectMng.instance().socialSendAppRequestCallback(false, recipients);
        }
    };

    private ShareDialog mShareDialog;
    /**
     * Computed once in onCreate. Share uses it to choose between showing the dialog and requesting
     * publish permission.
     */
    private boolean mCanPresentShareDialogWithLink = false;
    /**
     * Cancel and error both map to false, so the receiver cannot tell them apart.
     */
    private FacebookCallback<Sharer.Result> mShareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            Log.d(LOG_TAG, "Facebook share success. postId: " + result.getPostId());
            SocialConnectMng.instance().socialShareCallback(true);
        }

        @Override
        public void onCancel() {
            Log.d(LOG_TAG, "Facebook share cancel");
            SocialConnectMng.instance().socialShareCallback(false);
        }

        @Override
        public void onError(FacebookException exception) {
            Log.e(LOG_TAG, "Facebook share error: " + exception);
            SocialConnectMng.instance().socialShareCallback(false);
        }
    };
    
    @Override
    public void onCreateApplication(Application app, boolean shouldSendStatistics) {
        mCallbackManager = CallbackManager.Factory.create();
        // This single login callback serves both the read-permission login from Login and the
        // publish-permission login from Share.
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {                    
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(LOG_TAG, "Facebook login success. accessToken: " + loginResult.getAccessToken());
                        SocialConnectMng.instance().socialLoginCallback(
                                SocialConnectMng.SocialLoginResult.SUCCEEDED,
                                loginResult.getAccessToken().getUserId());
                        
                        // A share that was waiting for publish permission is replayed only on
                        // success. Cancel and error drop it and report a failed share. With
                        // nothing pending, this call does nothing.
                        handlePendingShareData(true);
                    }

                    @Override
                    public void onCancel() {
                        Log.d(LOG_TAG, "Facebook login cancel");
                        SocialConnectMng.instance().socialLoginCallback(
                                SocialConnectMng.SocialLoginResult.CANCELED, "");
                        
                        handlePendingShareData(false);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e(LOG_TAG, "Facebook login error: " + exception);
                        SocialConnectMng.instance().socialLoginCallback(
                                SocialConnectMng.SocialLoginResult.FAILED, "");
                        
                        handlePendingShareData(false);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mGameRequestDialog = new GameRequestDialog(GetActivity());
        // Registering on mCallbackManager is what routes the dialog result from onActivityResult
        // into mGameRequestCallback.
        mGameRequestDialog.registerCallback(mCallbackManager, mGameRequestCallback);
        
        mShareDialog = new ShareDialog(GetActivity());
        mShareDialog.registerCallback(mCallbackManager, mShareCallback);
        mCanPresentShareDialogWithLink = ShareDialog.canShow(ShareLinkContent.class);
        
        mAccessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {
                Log.d(LOG_TAG, "Facebook token changed from: " + oldAccessToken + " to: "
                        + currentAccessToken);
                if (isResumed) {
                    // A logged-out state, where the current token is null, is reported as an empty
                    // token string together with the FACEBOOK profile type value.
                    SocialConnectMng.instance().socialAccessTokenChangedCallback(
                            currentAccessToken != null ? currentAccessToken.getToken() : "", 
                                    SocialConnectMng.ProfileType.FACEBOOK.getValue());
                }
            }
        };
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        isResumed = true;
    }

    @Override
    public void onPause() {
        isResumed = false;
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // The tracker is only created in onCreate, so the null check covers an onDestroy that runs
        // without that setup.
        if (mAccessTokenTracker != null) mAccessTokenTracker.stopTracking();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The manager dispatches the result to whichever login, share or game-request callback
            // matches it. A SecurityException is logged instead of being thrown out of the
            // activity.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (SecurityException e) {
            Log.e(LOG_TAG, "Facebook alarm exception " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns an empty string when there is no token, while GetAccessToken returns null in the
     * same case, so callers must handle both forms.
     */
    public String getUserId() {
        if (AccessToken.getCurrentAccessToken() != null) {
            return AccessToken.getCurrentAccessToken().getUserId();
        }
        return "";
    }

    public void Login() {
        Log.d(LOG_TAG, "Facebook process login");
        
        // Returns at once. The outcome arrives later in the login callback registered in
        // onCreateApplication.
        LoginManager.getInstance().logInWithReadPermissions(
                GetActivity(), Arrays.asList(READ_PERMISSIONS));
    }

    public void Logout() {
        Log.d(LOG_TAG, "Facebook process logout");
        LoginManager.getInstance().logOut();
        // The logout callback is sent straight after logOut and has no failure branch.
        SocialConnectMng.instance().socialLogoutCallback();
    }

    /**
     * Retrieve Facebook token, if one exists.
     */
    public String GetAccessToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null ? token.getToken() : null;
    }

    public void GetUserName() {
        Log.d(LOG_TAG, "Facebook process getUserName");
        
        // Reads the SDK's cached profile with no network request. When no profile is cached it
        // reports false with an empty name.
        Profile currentProfile = Profile.getCurrentProfile();
        if (currentProfile != null) {
            Log.d(LOG_TAG, "Facebook getUserName result: " + currentProfile.getName());
            SocialConnectMng.instance().socialUserNameCallback(true, currentProfile.getName());
        } else {
            Log.e(LOG_TAG, "Facebook getUserName error. currentProfile is null");
            SocialConnectMng.instance().socialUserNameCallback(false, "");
        }
    }

    public void GetFriendList() {
        Log.d(LOG_TAG, "Facebook process getFriendList");
        
        Bundle params = new Bundle();
        params.putString("fields", "id,name,picture");
        // Asks for up to 5000 friends in one response. Only the data array of that response is
        // read, and no further pages are requested.
        params.putInt("limit", 5000);
        
        try {
            new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me/friends",
                    params,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            if (response.getError() == null) {
                                Log.d(LOG_TAG, "Facebook getFriendList response: " + response.getRawResponse());
                                try {
                                    // Builds three parallel arrays in which one index is one
                                    // friend. If any entry lacks a field, a JSONException is
                                    // thrown and the whole list is reported as failed, with no
                                    // partial result.
                                    JSONArray dataJson = response.getJSONObject().getJSONArray("data");
                                    List<String> ids = new ArrayList<String>();
                                    List<String> names = new ArrayList<String>();
                                    List<String> pictures = new ArrayList<String>();
                                    for (int i = 0; i < dataJson.length(); i++) {
                                        JSONObject friendJson = dataJson.getJSONObject(i);
                                        ids.add(friendJson.getString("id"));
                                        names.add(friendJson.getString("name"));
                                        // The picture URL sits two levels down, at
                                        // picture.data.url, in each friend entry.
                                        pictures.add(friendJson.getJSONObject("picture").getJSONObject("data").getString("url"));
                                    }
                                    String [] idsArray = ids.toArray(new String[ids.size()]);
                                    String [] nameArray = names.toArray(new String[names.size()]);
                                    String [] picturesArray = pictures.toArray(new String[pictures.size()]);
                                    SocialConnectMng.instance().socialFriendListCallback(true, idsArray, nameArray, picturesArray);
                                } catch (JSONException e) {
                                    FL.e(LOG_TAG, "Facebook getFriendList parse error: " + e);
                                    SocialConnectMng.instance().socialFriendListCallback(false,
                                            new String[0], new String[0], new String[0]);
                                }
                            } else {
                                FL.e(LOG_TAG, "Facebook getFriendList error: " + response.getError());
                                SocialConnectMng.instance().socialFriendListCallback(false,
                                        new String[0], new String[0], new String[0]);
                            }
                        }
                    }
                    ).executeAsync();
        } catch (SecurityException e) {
            // Here only a log line is written, and no friend-list callback is sent.
            FL.e(LOG_TAG, "Facebook process GetFriendList " + e.getLocalizedMessage());
        }
    }

    public void GetFriendInviteList() {
        // Only logs. No callback is sent for this request.
        Log.d(LOG_TAG, "Facebook process getFriendInviteList");
    }

    public void Share(String title, String message, String imageUrl, String url) {
        Log.d(LOG_TAG, "Facebook process share");
        // The object is typed games.victory and goes into a games.celebrate action under the key
        // victory. The preview property name must match that key so the dialog can find the object
        // to preview.
        ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                .putString("og:title", title)
                .putString("og:description", message)
                .putString("og:image", Uri.parse(imageUrl).toString())
                .putString("og:url", Uri.parse(url).toString())
                .putString("og:type", "games.victory")
                .build();
        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                .setActionType("games.celebrate")
                .putObject("victory", object)
                .build();
        ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName("victory")
                .setAction(action)
                .build();
        
        if (mCanPresentShareDialogWithLink) {
            Log.d(LOG_TAG, "Facebook share show dialog");
            // The result comes back through mShareCallback once onActivityResult forwards it.
            mShareDialog.show(content);
        } else {
            if (hasPublishPermission()) {
                Log.d(LOG_TAG, "Facebook share call ShareApi");
                
            } else {
                // Request publish permission first
                Log.d(LOG_TAG, "Facebook share request publish permissions");
                // Only one share can be pending, so a second Share before the permission login
                // finishes overwrites the first. The login callback later replays it through
                // handlePendingShareData.
                mPendingShareData = new ShareData(title, message, imageUrl, url);
                LoginManager.getInstance().logInWithPublishPermissions(
                        GetActivity(), Arrays.asList(PUBLISH_PERMISSIONS));
            }
        }
    }

    public void SendAppRequest(String recipients[], String message, String title, boolean hasRecipients) {
        Log.d(LOG_TAG, "Facebook process sendAppRequest");
        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        builder.setTitle(title);
        builder.setMessage(message);
        // When hasRecipients is false the recipients array is never read, so it may be null in
        // that case.
        if (hasRecipients) {
            builder.setRecipients(Arrays.asList(recipients));
        }
        GameRequestContent content = builder.build();
        mGameRequestDialog.show(content);
    }
    
    private ShareData mPendingShareData = null;
    /**
     * The field is cleared before replaying. A replayed Share that stores a new pending entry
     * therefore keeps it, and a later login callback cannot replay the same data twice.
     */
    private void handlePendingShareData(boolean result) {
        if (mPendingShareData != null) {
            ShareData data = mPendingShareData;
            mPendingShareData = null;
            if (result) {
                Log.d(LOG_TAG, "Facebook share request publish permissions success");
                this.Share(data.title, data.message, data.imageUrl, data.url);
            } else {
                Log.e(LOG_TAG, "Facebook share request publish permissions failed");
                SocialConnectMng.instance().socialShareCallback(false);
            }
        }
    }
    
    /**
     * Returns true only when a current token exists and its permission set holds every entry of
     * PUBLISH_PERMISSIONS.
     */
    private boolean hasPublishPermission() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            return false;
        } else {
            for (String perm : PUBLISH_PERMISSIONS) {
                if (!token.getPermissions().contains(perm)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Holds the four Share arguments unchanged so that handlePendingShareData can pass them back
     * to Share in the same order.
     */
    private static class ShareData {
        public String title;
        public String message;
        public String imageUrl;
        public String url;
        public ShareData(String title, String message, String imageUrl, String url) {
            this.title = title;
            this.message = message;
            this.imageUrl = imageUrl;
            this.url = url;
        }
    }

    @Override
    public void onSetActivity(Activity activity) {
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /** Set just before WakeUp runs again after a transient error, so that run is not retried. */
    private boolean mWakeUpRetry = false;

    public void WakeUp() {
        Log.d(LOG_TAG, "Facebook process wakeUp");
        // The flag is read into a local before being reset, so the response callback knows whether
        // this run was the retry. For example, a first run sees false; a transient error sets the
        // flag and calls WakeUp, and that run sees true.
        final boolean isRetry = mWakeUpRetry;
        mWakeUpRetry = false;
        if (AccessToken.getCurrentAccessToken() != null) {
            Log.d(LOG_TAG, "Facebook wakeUp. Token is not null: " + AccessToken.getCurrentAccessToken());
            Log.d(LOG_TAG, "Facebook wakeUp. Process check old token");
            // A missing token or a token with expired data access reports false without any
            // network call. Otherwise a /me request decides the result.
            if (AccessToken.getCurrentAccessToken().isDataAccessExpired()) {
                SocialConnectMng.instance().socialWakeUpCallback(false, "");
            } else {
                try {
                    GraphRequest.newMeRequest(
                        AccessToken.getCurrentAccessToken(), 
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if (response.getError() == null) {
                                    Log.d(LOG_TAG, "Facebook wakeUp success. Token is valid");
                                    // The user id is read from the token that is current when the
                                    // response arrives, not from the one that was checked.
                                    SocialConnectMng.instance().socialWakeUpCallback(
                                            true, AccessToken.getCurrentAccessToken().getUserId());
                                } else {
                                    Log.d(LOG_TAG, "Facebook wakeUp error: " + response.getError());
                                    // A transient error re-runs the whole WakeUp check once. No
                                    // callback is sent for that attempt; a second error reports false.
                                    if (response.getError().getCategory() == FacebookRequestError.Category.TRANSIENT && !isRetry) {
                                        Log.d(LOG_TAG, "Facebook - This error looks like temporary, retrying");
                                        mWakeUpRetry = true;
                                        WakeUp();
                                    } else {
                                        SocialConnectMng.instance().socialWakeUpCallback(false, "");
                                    }
                                }
                            }
                        }).executeAsync();
                } catch (SecurityException e) {
                    // Here only a log line is written, and no wake-up callback is sent.
                    Log.d(LOG_TAG, "Facebook wakeUp SecurityException " + e.getLocalizedMessage());
                }
            }
        } else {
            Log.d(LOG_TAG, "Facebook wakeUp. Token is null.");
            SocialConnectMng.instance().socialWakeUpCallback(false, "");
        }
    }
}
