/*
 * Stand-in for the VK SDK's share dialog: a plain dialog with the text, the link and the images;
 * "post" keeps the post and reports it, "cancel" reports the cancel.
 */
package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKUploadImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing reaches VK's servers: Post only stores the text and reports its 1-based place in the
 * list as the post id, and onVkShareError is never called, unlike the VK SDK.
 */
public class VKShareDialog extends DialogFragment {

    public interface VKShareDialogListener {
        void onVkShareComplete(int postId);

        void onVkShareCancel();

        void onVkShareError(VKError error);
    }

    static final List<String> sPosts = new ArrayList<>();

    private CharSequence mText;
    private String mLinkTitle;
    private String mLinkUrl;
    private VKUploadImage[] mImages;
    private VKShareDialogListener mListener;

    public VKShareDialog setText(CharSequence text) {
        mText = text;
        return this;
    }

    public VKShareDialog setAttachmentLink(String linkTitle, String linkUrl) {
        mLinkTitle = linkTitle;
        mLinkUrl = linkUrl;
        return this;
    }

    public VKShareDialog setAttachmentImages(VKUploadImage[] images) {
        mImages = images;
        return this;
    }

    public VKShareDialog setShareDialogListener(VKShareDialogListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Images are only counted here, not uploaded as the VK SDK does before posting.
        final String post = mText + "\n" + mLinkTitle + "\n" + mLinkUrl
                + (mImages == null ? "" : "\n" + mImages.length + " image(s)");
        return new AlertDialog.Builder(getActivity())
                .setTitle("VK")
                .setMessage(post)
                .setPositiveButton("Post", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int postId;
                        synchronized (sPosts) {
                            sPosts.add(post);
                            postId = sPosts.size();
                        }
                        Log.d("VKStandIn", "posted " + postId + ": " + post);
                        if (mListener != null) {
                            mListener.onVkShareComplete(postId);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onVkShareCancel();
                        }
                    }
                })
                .create();
    }
}
