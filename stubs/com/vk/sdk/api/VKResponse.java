/* Stand-in for the VK Android SDK (not served here): a method's answer. */
package com.vk.sdk.api;

import org.json.JSONException;
import org.json.JSONObject;

public class VKResponse {
    public final JSONObject json;
    public final String responseString;

    VKResponse(String responseString) throws JSONException {
        this.json = new JSONObject(responseString);
        this.responseString = responseString;
    }
}
