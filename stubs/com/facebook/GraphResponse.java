/* Stand-in for the Facebook Android SDK (not served here): a Graph API answer or its error. */
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphResponse {
    private final String mRaw;
    private final FacebookRequestError mError;

    GraphResponse(String raw, FacebookRequestError error) {
        mRaw = raw;
        mError = error;
    }

    public FacebookRequestError getError() {
        return mError;
    }

    public String getRawResponse() {
        return mRaw;
    }

    /** Null when there is no answer or it is not a JSON object. */
    public JSONObject getJSONObject() {
        try {
            return mRaw != null ? new JSONObject(mRaw) : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
