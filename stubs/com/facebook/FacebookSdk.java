/* Stand-in for the Facebook Android SDK (not served here): SDK-wide settings, kept in memory. */
package com.facebook;

public final class FacebookSdk {
    private static boolean sAutoLogAppEvents = true;

    private FacebookSdk() {
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        sAutoLogAppEvents = enabled;
    }

    public static boolean getAutoLogAppEventsEnabled() {
        return sAutoLogAppEvents;
    }

    public static String getSdkVersion() {
        return "stand-in";
    }
}
