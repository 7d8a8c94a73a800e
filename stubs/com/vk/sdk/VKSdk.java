/*
 * Stand-in for the VK Android SDK (not served here). Login starts the (absent) login screen for
 * REQUEST_CODE; its activity result signs the user in: RESULT_OK with EXTRA_USER_ID (and
 * EXTRA_TOKEN) succeeds, RESULT_CANCELED is VK_CANCELED, anything else (or EXTRA_ERROR) fails.
 * The session check at wake-up asks the server "users.get" (see VKApi.answers).
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

public class VKSdk {
    public static final int REQUEST_CODE = 0x7C01;
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_ERROR = "error";

    public enum LoginState { LoggedOut, Pending, LoggedIn }

    /** Nothing to set up: the session lives in memory (VKAccessToken). */
    public static void initialize(Context context) {
    }

    public static void wakeUpSession(Context context, final VKCallback<LoginState> callback) {
        if (VKAccessToken.currentToken() == null) {
            callback.onResult(LoginState.LoggedOut);
            return;
        }
        new VKRequest("users.get", VKParameters.from()).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                callback.onResult(LoginState.LoggedIn);
            }

            @Override
            public void onError(VKError error) {
                callback.onError(error);
            }
        });
    }

    public static void login(Activity activity, String... scope) {
        activity.startActivityForResult(new Intent("com.vk.LOGIN"), REQUEST_CODE);
    }

    /** Returns false when the result is not a VK login's. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != REQUEST_CODE) return false;
        String userId = data != null ? data.getStringExtra(EXTRA_USER_ID) : null;
        boolean error = data != null && data.getStringExtra(EXTRA_ERROR) != null;
        if (resultCode == Activity.RESULT_OK && userId != null && !error) {
            VKAccessToken token = new VKAccessToken(data.getStringExtra(EXTRA_TOKEN), userId);
            VKAccessToken.setCurrent(token);
            callback.onResult(token);
        } else {
            callback.onError(new VKError(resultCode == Activity.RESULT_CANCELED && !error
                    ? VKError.VK_CANCELED : VKError.VK_FAILED));
        }
        return true;
    }

    public static void logout() {
        VKAccessToken.setCurrent(null);
    }
}
