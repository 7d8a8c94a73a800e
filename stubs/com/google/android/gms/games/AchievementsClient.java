/*
 * Stand-in for Google Play Games (not served here): unlocking records the id in Games; the
 * achievements screen is a plain Intent a test sees started.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class AchievementsClient {
    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    AchievementsClient() {
    }

    public void unlock(String id) {
        Games.sUnlocked.add(id);
    }

    public Task<Intent> getAchievementsIntent() {
        return new Task<>(new Intent(ACTION_VIEW_ACHIEVEMENTS).setPackage("com.google.android.gms"), null);
    }
}
