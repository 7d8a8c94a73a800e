/*
 * Stand-in for the VK Android SDK (not served here): is told of every change of the current
 * token once tracking starts.
 */
package com.vk.sdk;

import java.util.ArrayList;
import java.util.List;

public abstract class VKAccessTokenTracker {
    private static final List<VKAccessTokenTracker> sTracking = new ArrayList<>();

    public abstract void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken);

    public void startTracking() {
        if (!sTracking.contains(this)) sTracking.add(this);
    }

    static void notifyChanged(VKAccessToken oldToken, VKAccessToken newToken) {
        for (VKAccessTokenTracker tracker : new ArrayList<>(sTracking)) {
            tracker.onVKAccessTokenChanged(oldToken, newToken);
        }
    }
}
