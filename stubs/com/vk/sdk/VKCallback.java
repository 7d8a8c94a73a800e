/* Stand-in for the VK Android SDK (not served here): the outcome of a login or session check. */
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKCallback<RESULT> {
    void onResult(RESULT res);
    void onError(VKError error);
}
