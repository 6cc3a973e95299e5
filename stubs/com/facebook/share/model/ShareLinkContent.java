/*
 * Stand-in for the Facebook SDK's link to share.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * build returns the builder's own object, so setter calls after build still change content already
 * built, unlike the Facebook SDK, which copies on build.
 */
public class ShareLinkContent {

    private Uri mContentUrl;
    private String mContentTitle;
    private String mContentDescription;
    private String mRef;
    private Uri mImageUrl;

    public Uri getContentUrl() {
        return mContentUrl;
    }

    @Override
    public String toString() {
        return mContentTitle + " - " + mContentDescription + " " + mContentUrl + " (image " + mImageUrl + ", ref " + mRef + ")";
    }

    public static class Builder {
        private final ShareLinkContent mContent = new ShareLinkContent();

        public Builder setContentUrl(Uri contentUrl) {
            mContent.mContentUrl = contentUrl;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            mContent.mContentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            mContent.mContentDescription = contentDescription;
            return this;
        }

        public Builder setRef(String ref) {
            mContent.mRef = ref;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            mContent.mImageUrl = imageUrl;
            return this;
        }

        public ShareLinkContent build() {
            return mContent;
        }
    }
}
