/*
 * Stand-in for Microsoft App Center (com.microsoft.appcenter, not served here): keeps the user id
 * it is given; nothing is sent.
 */
package com.microsoft.appcenter;

public final class AppCenter {
    public static String userId;

    private AppCenter() {
    }

    public static void setUserId(String id) {
        userId = id;
    }
}
