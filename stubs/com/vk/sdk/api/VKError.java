/*
 * Stand-in for the VK Android SDK (not served here): a failure. An API error has errorCode
 * VK_API_ERROR and the server's code in apiError.errorCode.
 */
package com.vk.sdk.api;

public class VKError {
    public static final int VK_API_ERROR = -101;
    public static final int VK_CANCELED = -102;
    public static final int VK_FAILED = -103;

    public final int errorCode;
    public VKError apiError;

    public VKError(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "{VKError " + errorCode + (apiError != null ? " api " + apiError.errorCode : "") + "}";
    }
}
