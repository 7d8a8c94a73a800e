/*
 * Stand-in for Play Core in-app review (not served here): every request gets a ReviewInfo; a
 * launched flow shows nothing and ends at once. A test reads how many flows were launched.
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    private static int sLaunchedFlows;

    ReviewManager() {
    }

    /** Review flows launched so far in this process. */
    public static synchronized int launchedFlows() {
        return sLaunchedFlows;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo(), null);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        synchronized (ReviewManager.class) {
            sLaunchedFlows++;
        }
        return new Task<>(null, null);
    }
}
