/* Stand-in for the VK Android SDK (not served here): an image to attach to a post. */
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

public class VKUploadImage {
    public VKUploadImage(Bitmap bitmap, VKImageParameters parameters) {
    }
}
