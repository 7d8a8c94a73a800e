/*
 * Stand-in for Google sign-in (not served here): the sign-in screen is a plain Intent a test sees
 * started; silent sign-in answers the signed-in account; sign-out forgets it.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return GoogleSignIn.signedInTask();
    }

    public Task<Void> signOut() {
        GoogleSignIn.setSignedInAccount(null);
        return new Task<>(null, null);
    }
}
