/*
 * Abstract Firebase Cloud Messaging service that logs the sender and data payload of each received
 * message. Subclasses must supply an activity class through getActivityClass.
 */
package com.norroren.gcm;

import com.bosphere.filelogger.FL;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class PushListenerService extends FirebaseMessagingService {

    private static final String TAG = "PushListenerService";
    private static final AtomicInteger _lastId = new AtomicInteger(1000);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Guards against a null message before its fields are read.
        if (remoteMessage == null)
            return;

        FL.e(TAG, "From: " + remoteMessage.getFrom());
        FL.e(TAG, "Message data payload: " + remoteMessage.getData());
    }

    protected abstract Class<?> getActivityClass();
}
