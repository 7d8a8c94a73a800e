/*
 * Stand-in for the Facebook Android SDK (not served here): hands an activity result to what was
 * registered for its request code. RESULT_OK is success, RESULT_CANCELED a cancel; a result whose
 * data carries EXTRA_ERROR, or any other result code, is an error.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    public static final String EXTRA_ERROR = "error";

    /** What LoginManager and the dialogs register for their request code. */
    public interface ResultHandler {
        void onSuccess(Intent data);
        void onCancel();
        void onError(String message);
    }

    private final Map<Integer, ResultHandler> mHandlers = new HashMap<>();

    public void registerCallback(int requestCode, ResultHandler handler) {
        mHandlers.put(requestCode, handler);
    }

    /** Returns false when nothing here waits for this request code. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = mHandlers.get(requestCode);
        if (handler == null) return false;
        String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
        if (error != null || (resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED)) {
            handler.onError(error != null ? error : "result code " + resultCode);
        } else if (resultCode == Activity.RESULT_OK) {
            handler.onSuccess(data);
        } else {
            handler.onCancel();
        }
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
