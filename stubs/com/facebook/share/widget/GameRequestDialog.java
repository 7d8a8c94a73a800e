/*
 * Stand-in for the Facebook Android SDK (not served here): show() keeps the content in
 * `lastContent` and starts the (absent) request screen for REQUEST_CODE; its activity result, fed
 * to the CallbackManager, is the outcome (RESULT_OK: sent, with EXTRA_REQUEST_ID and the
 * recipients as a string array in EXTRA_TO).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameRequestDialog {
    public static final int REQUEST_CODE = 0xFB03;
    public static final String EXTRA_REQUEST_ID = "request";
    public static final String EXTRA_TO = "to";

    /** What the last shown request dialog was given; null until one is shown. */
    public static GameRequestContent lastContent;

    private final Activity mActivity;

    public GameRequestDialog(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onSuccess(Intent data) {
                String[] to = data != null ? data.getStringArrayExtra(EXTRA_TO) : null;
                callback.onSuccess(new Result(data != null ? data.getStringExtra(EXTRA_REQUEST_ID) : null,
                        to != null ? Arrays.asList(to) : new ArrayList<String>()));
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(String message) {
                callback.onError(new FacebookException(message));
            }
        });
    }

    public void show(GameRequestContent content) {
        lastContent = content;
        mActivity.startActivityForResult(new Intent("com.facebook.GAME_REQUEST"), REQUEST_CODE);
    }

    public static final class Result {
        private final String mRequestId;
        private final List<String> mRecipients;

        private Result(String requestId, List<String> recipients) {
            mRequestId = requestId;
            mRecipients = recipients;
        }

        public String getRequestId() {
            return mRequestId;
        }

        public List<String> getRequestRecipients() {
            return mRecipients;
        }
    }
}
