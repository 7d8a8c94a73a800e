/*
 * Shows the Google Play in-app review dialog: asynchronously requests a ReviewInfo, then launches
 * the review flow with it, logging each outcome. LaunchRateUsFlow returns immediately; all work
 * happens in task listeners.
 */
package com.norroren.RateUs;

import android.app.Activity;

import com.bosphere.filelogger.FL;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

public class RateUsHelper {

    public static void LaunchRateUsFlow(final Activity activity)
    {
        // The activity is captured by the listener because launchReviewFlow needs it after the
        // request completes.
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                // Any exception in the callback is logged rather than propagated into the task
                // framework.
                try {
                    if (task.isSuccessful()) {
                        FL.i("Rate", "successful");

                        // We got the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();
                        // Launching requires the ReviewInfo from this request; if the request
                        // fails no dialog is shown and only "unsuccessful" is logged.
                        Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                        // The three listeners only write log entries; nothing is returned to the
                        // caller.
                        flow.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                FL.i("Rate", "flow onFailure");
                            }
                        });
                        flow.addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                FL.i("Rate", "flow onSuccess");
                            }
                        });
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // Records both the success and the completion state of the flow
                                // task.
                                FL.i("Rate", "flow onComplete; isSuccessful: " + task.isSuccessful() + "; isComplete: " + task.isComplete());
                            }
                        });
                    } else {
                        FL.i("Rate", "unsuccessful");
                    }
                } catch (Exception ex) {
                    FL.e("Rate", ex.toString());
                }
            }
        });
    }
}
