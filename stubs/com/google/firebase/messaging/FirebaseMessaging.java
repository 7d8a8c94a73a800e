/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase, not served here): hands out this
 * install's registration token, made up once; a test may set its own in token (null: the fetch
 * fails as with no connection).
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static String token = newToken();

    public static void reset() {
        token = newToken();
    }

    private static String newToken() {
        return "fcm-" + UUID.randomUUID();
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        String current = token;
        if (current == null) {
            return new Task<>(null, new IOException("SERVICE_NOT_AVAILABLE"));
        }
        return new Task<>(current, null);
    }
}
