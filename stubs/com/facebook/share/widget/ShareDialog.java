/*
 * Stand-in for the Facebook Android SDK (not served here): show() keeps the content in
 * `lastContent` and starts the (absent) share screen for REQUEST_CODE; its activity result, fed
 * to the CallbackManager, is the outcome (RESULT_OK: shared, with EXTRA_POST_ID).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareOpenGraphContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 0xFB02;
    public static final String EXTRA_POST_ID = "post_id";

    /** What the last shown share dialog was given; null until one is shown. */
    public static ShareOpenGraphContent lastContent;

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    /** The web dialog can show any content. */
    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onSuccess(Intent data) {
                callback.onSuccess(new Sharer.Result(data != null ? data.getStringExtra(EXTRA_POST_ID) : null));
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

    public void show(ShareOpenGraphContent content) {
        lastContent = content;
        mActivity.startActivityForResult(new Intent("com.facebook.SHARE"), REQUEST_CODE);
    }
}
