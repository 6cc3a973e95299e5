/*
 * Stand-in for the VK SDK's error.
 */
package com.vk.sdk.api;

public class VKError {

    public static final int VK_CANCELED = -102;

    /**
     * The code is private here, unlike the SDK's public errorCode field.
     */
    private final int mErrorCode;

    public VKError(int errorCode) {
        mErrorCode = errorCode;
    }

    @Override
    public String toString() {
        return "VKError (" + mErrorCode + ")";
    }
}
