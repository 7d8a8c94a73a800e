/*
 * Stand-in for the Facebook Android SDK (not served here): a Graph API call answered from
 * `answers`, the server's data a test hands in. It calls back at once on the calling thread.
 */
package com.facebook;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GraphRequest {
    /**
     * Graph path ("/me", "/me/friends") -> JSON text of its answer. A path with no answer, or a
     * request without a token, fails; a path mapped to null fails with a transient (network) error.
     */
    public static final Map<String, String> answers = new HashMap<>();

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mToken;
    private final String mPath;
    private final Callback mCallback;

    public GraphRequest(AccessToken token, String path, Bundle parameters, HttpMethod method, Callback callback) {
        mToken = token;
        mPath = path;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "/me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void executeAsync() {
        String raw = mToken != null ? answers.get(mPath) : null;
        GraphResponse response = raw != null ? new GraphResponse(raw, null)
                : new GraphResponse(null, new FacebookRequestError(mToken != null && answers.containsKey(mPath)
                        ? FacebookRequestError.Category.TRANSIENT : FacebookRequestError.Category.OTHER,
                        mToken == null ? "no access token" : "no answer for " + mPath));
        if (mCallback != null) mCallback.onCompleted(response);
    }
}
