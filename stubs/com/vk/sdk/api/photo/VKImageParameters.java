/* Stand-in for the VK Android SDK (not served here): how a shared image is encoded. */
package com.vk.sdk.api.photo;

public class VKImageParameters {
    private VKImageParameters() {
    }

    public static VKImageParameters pngImage() {
        return new VKImageParameters();
    }
}
