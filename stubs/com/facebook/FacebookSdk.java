/* Stand-in for the Facebook Android SDK (not served here): SDK-wide settings, kept in memory. */
package com.facebook;

public final class FacebookSdk {
    /** What the app last set. */
    public static boolean autoLogAppEvents = true;

    private FacebookSdk() {
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEvents = enabled;
    }

    public static String getSdkVersion() {
        return "stand-in";
    }
}
