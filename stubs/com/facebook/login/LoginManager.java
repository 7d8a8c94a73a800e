/*
 * Stand-in for the Facebook Android SDK (not served here): login starts the (absent) login screen
 * for REQUEST_CODE; its activity result, fed to the CallbackManager, signs the user in. Success
 * needs RESULT_OK with EXTRA_USER_ID (and EXTRA_TOKEN) in the data.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LoginManager {
    public static final int REQUEST_CODE = 0xFB01;
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "access_token";

    private static final LoginManager INSTANCE = new LoginManager();

    private List<String> mRequestedPermissions = new ArrayList<>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onSuccess(Intent data) {
                String userId = data != null ? data.getStringExtra(EXTRA_USER_ID) : null;
                if (userId == null) {
                    callback.onError(new FacebookException("login result without a user id"));
                    return;
                }
                // A second login of the same user (publish permissions) adds to what it had.
                Set<String> permissions = new HashSet<>(mRequestedPermissions);
                AccessToken old = AccessToken.getCurrentAccessToken();
                if (old != null && userId.equals(old.getUserId())) permissions.addAll(old.getPermissions());
                // The granted permissions are the ones last requested, plus the same user's
                // earlier ones; the library takes them from what the user actually granted.
                AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), userId, permissions, false);
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(String message) {
                callback.onError(new FacebookException(message));
            }
        });
    }

    /**
     * Takes any permissions, unlike the library, which throws FacebookException when a publish
     * permission is passed here.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        mRequestedPermissions = new ArrayList<>(permissions);
        activity.startActivityForResult(new Intent("com.facebook.LOGIN"), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
