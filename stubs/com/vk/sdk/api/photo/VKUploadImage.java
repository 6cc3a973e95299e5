/*
 * Stand-in for the VK SDK's image to attach to a post.
 */
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

public class VKUploadImage {

    final Bitmap mImage;
    final VKImageParameters mParameters;

    public VKUploadImage(Bitmap image, VKImageParameters parameters) {
        mImage = image;
        mParameters = parameters;
    }
}
