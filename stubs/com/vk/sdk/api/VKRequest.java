/*
 * Stand-in for the VK Android SDK (not served here): an API method call answered from
 * VKApi.answers. Like the real server it answers later, on the main looper, from the answer
 * set at that moment (so a test can run one answer, change the data, then let a retry run).
 */
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKAccessToken;

import org.json.JSONException;

public class VKRequest {
    private static final int API_UNKNOWN_ERROR = 1;
    private static final int API_AUTHORIZATION_FAILED = 5;

    public abstract static class VKRequestListener {
        public abstract void onComplete(VKResponse response);
        public abstract void onError(VKError error);
    }

    private final String mMethod;

    public VKRequest(String method, VKParameters parameters) {
        mMethod = method;
    }

    public void executeWithListener(final VKRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer(listener);
            }
        });
    }

    private void answer(VKRequestListener listener) {
        Object answer;
        if (VKAccessToken.currentToken() == null) answer = API_AUTHORIZATION_FAILED;
        else if (VKApi.answers.containsKey(mMethod)) answer = VKApi.answers.get(mMethod);
        else answer = API_UNKNOWN_ERROR;

        if (answer instanceof Integer) {
            VKError error = new VKError(VKError.VK_API_ERROR);
            error.apiError = new VKError((Integer) answer);
            listener.onError(error);
            return;
        }
        VKResponse response;
        try {
            response = new VKResponse(String.valueOf(answer));
        } catch (JSONException e) {
            throw new IllegalArgumentException("VKApi.answers for " + mMethod + " is not a JSON object", e);
        }
        listener.onComplete(response);
    }
}
