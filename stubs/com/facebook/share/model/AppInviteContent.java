/*
 * Stand-in for the Facebook SDK's app invite.
 */
package com.facebook.share.model;

public class AppInviteContent {

    private String mApplinkUrl;

    public String getApplinkUrl() {
        return mApplinkUrl;
    }

    public static class Builder {
        private final AppInviteContent mContent = new AppInviteContent();

        public Builder setApplinkUrl(String applinkUrl) {
            mContent.mApplinkUrl = applinkUrl;
            return this;
        }

        /**
         * Returns the same object; the SDK builds anew.
         */
        public AppInviteContent build() {
            return mContent;
        }
    }
}
