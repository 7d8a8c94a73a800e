/*
 * Fetches the Firebase Cloud Messaging registration token in a background intent service and hands
 * it to PushManager.setPushToken. It first checks that Google Play services are available and, if
 * not, only logs a warning. The nested IDRefreshListenerService passes rotated tokens to the same
 * setter, so both the first fetch and later refreshes end up in PushManager.
 */
package com.norroren.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.bosphere.filelogger.FL;
import com.norroren.PushManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without Play services no token is requested and the intent ends with just the warning
        // from checkPlayServices.
        if (checkPlayServices()) {
            // getToken is asynchronous, so the listeners run after onHandleIntent has returned.
            // Without an executor argument, Task listeners run on the main thread.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // The completion listener also fires for failed tasks; getResult on a
                            // failed task would throw, so failures return here.
                            if (!task.isSuccessful()) {
                                FL.w(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();

                            // Log and store
                            FL.i(TAG, "GCM Registration Token: " + token);

                            PushManager.setPushToken(token);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    FL.w(TAG,"Failed to get GCM Registration Token",e);
                }
            });
        }
    }

    private boolean checkPlayServices() {
        int googlePlayServicesCheck = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        // Any code other than SUCCESS, such as services missing or outdated, is logged as its
        // numeric value.
        if (googlePlayServicesCheck != ConnectionResult.SUCCESS) {
            FL.w(TAG, "Google services not supported. Result = " + googlePlayServicesCheck);
            return false;
        }
        return true;
    }

    /**
     * Firebase calls onNewToken when the registration token is issued or rotated; the new token
     * replaces the one stored in PushManager.
     */
    public static class IDRefreshListenerService extends FirebaseMessagingService {
        @Override
        public void onNewToken(String token) {
            super.onNewToken(token);

            FL.d(TAG, "Refreshed token: " + token);

            sendRegistrationToServer(token);
        }

        /**
         * Hands the new token to the push manager.
         *
         * @param token The new token.
         */
        private void sendRegistrationToServer(String token) {
            PushManager.setPushToken(token);
        }
    }
}
