/*
 * Stand-in for the VK SDK's image format.
 */
package com.vk.sdk.api.photo;

public class VKImageParameters {

    final String mFormat;

    private VKImageParameters(String format) {
        mFormat = format;
    }

    public static VKImageParameters pngImage() {
        return new VKImageParameters("png");
    }
}
