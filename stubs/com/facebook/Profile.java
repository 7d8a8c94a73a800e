/*
 * Stand-in for the Facebook Android SDK (not served here): the signed-in user's profile, kept in
 * memory; null until a test sets one, cleared on logout.
 */
package com.facebook;

public class Profile {
    private static Profile sCurrent;

    private final String mId;
    private final String mName;

    public Profile(String id, String name) {
        mId = id;
        mName = name;
    }

    public static Profile getCurrentProfile() {
        return sCurrent;
    }

    public static void setCurrentProfile(Profile profile) {
        sCurrent = profile;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return "{Profile " + mId + " " + mName + "}";
    }
}
