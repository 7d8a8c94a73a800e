/*
 * Stand-in for the Facebook Android SDK (not served here): the signed-in user's token, kept in
 * memory. Signed out (null) until a login result or a test sets one.
 */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private static AccessToken sCurrent;

    private final String mToken;
    private final String mUserId;
    private final Set<String> mPermissions;
    private final boolean mDataAccessExpired;

    public AccessToken(String token, String userId, Collection<String> permissions, boolean dataAccessExpired) {
        mToken = token;
        mUserId = userId;
        mPermissions = Collections.unmodifiableSet(
                permissions != null ? new HashSet<String>(permissions) : new HashSet<String>());
        mDataAccessExpired = dataAccessExpired;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    /** Sets (or with null clears) the signed-in token and tells the trackers when it changes. */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = sCurrent;
        sCurrent = token;
        if (old != token) AccessTokenTracker.notifyChanged(old, token);
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }

    public boolean isDataAccessExpired() {
        return mDataAccessExpired;
    }

    @Override
    public String toString() {
        return "{AccessToken user:" + mUserId + " permissions:" + mPermissions + "}";
    }
}
