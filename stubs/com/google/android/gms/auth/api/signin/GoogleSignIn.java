/*
 * Stand-in for Google sign-in (com.google.android.gms.auth, not served here): the Google account
 * signed in for this app, none until a test sets one. The sign-in screen, when a test returns OK
 * from it, yields that account.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /** Status of a sign-in that needs the user (no account signed in). */
    static final int SIGN_IN_REQUIRED = 4;

    private static volatile GoogleSignInAccount sAccount;

    /** Signs an account in (null signs out), as the Google service would hold it. */
    public static void setSignedInAccount(GoogleSignInAccount account) {
        sAccount = account;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return signedInTask();
    }

    static Task<GoogleSignInAccount> signedInTask() {
        GoogleSignInAccount account = sAccount;
        return new Task<>(account, account != null ? null : new ApiException(SIGN_IN_REQUIRED));
    }
}
