/* Stand-in for the VK Android SDK (not served here): a request's parameters. */
package com.vk.sdk.api;

import java.util.HashMap;

public class VKParameters extends HashMap<String, Object> {
    /** Takes key, value pairs. */
    public static VKParameters from(Object... pairs) {
        VKParameters parameters = new VKParameters();
        for (int i = 0; i + 1 < pairs.length; i += 2) parameters.put(String.valueOf(pairs[i]), pairs[i + 1]);
        return parameters;
    }
}
