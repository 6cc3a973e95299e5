/*
 * Stand-in for the Facebook SDK's share dialog: it keeps the post and reports it as published.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;

/**
 * No dialog opens, unlike the Facebook SDK: each show stores the content and posts onSuccess with
 * a made-up id, and canShow only checks the URL.
 */
public class ShareDialog {

    static final List<ShareLinkContent> sPosts = new ArrayList<>();

    private FacebookCallback<Sharer.Result> mCallback;

    public ShareDialog(Activity activity) {
    }

    public boolean canShow(ShareLinkContent content) {
        return content.getContentUrl() != null;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        mCallback = callback;
    }

    public void show(ShareLinkContent content) {
        final String postId;
        synchronized (sPosts) {
            sPosts.add(content);
            postId = "post_" + sPosts.size();
        }
        Log.d(FacebookSdk.TAG, "shared " + postId + ": " + content);
        final FacebookCallback<Sharer.Result> callback = mCallback;
        if (callback != null) {
            FacebookSdk.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(new Sharer.Result(postId));
                }
            });
        }
    }
}
