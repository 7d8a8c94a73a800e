/*
 * Stand-in for the VK Android SDK (not served here): the signed-in user's token, kept in memory.
 * Signed out (null) until a login result or a test sets one.
 */
package com.vk.sdk;

public class VKAccessToken {
    private static VKAccessToken sCurrent;

    public final String accessToken;
    public final String userId;

    public VKAccessToken(String accessToken, String userId) {
        this.accessToken = accessToken;
        this.userId = userId;
    }

    public static VKAccessToken currentToken() {
        return sCurrent;
    }

    /** Sets (or with null clears) the signed-in token and tells the trackers when it changes. */
    public static void setCurrent(VKAccessToken token) {
        VKAccessToken old = sCurrent;
        sCurrent = token;
        if (old != token) VKAccessTokenTracker.notifyChanged(old, token);
    }

    @Override
    public String toString() {
        return "{VKAccessToken user:" + userId + "}";
    }
}
