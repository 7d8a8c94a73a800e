/*
 * Stand-in for Firebase Analytics (com.google.firebase, not served here): keeps the events it is
 * given while collection is on; nothing is sent.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static boolean collectionEnabled = true;
    /** Collected events: name and parameters. */
    public static final List<Map.Entry<String, Bundle>> events = new ArrayList<>();

    public static void reset() {
        collectionEnabled = true;
        events.clear();
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            events.add(new AbstractMap.SimpleEntry<>(name, params));
        }
    }
}
