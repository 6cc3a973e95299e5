/*
 * Stand-in for the Facebook SDK's app invite dialog: a plain dialog showing the app link; the
 * invite is kept.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;

import java.util.ArrayList;
import java.util.List;

public class AppInviteDialog {

    static final List<AppInviteContent> sInvites = new ArrayList<>();

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        sInvites.add(content);
        Log.d(FacebookSdk.TAG, "app invite " + content.getApplinkUrl());
        new AlertDialog.Builder(activity)
                .setTitle("App Invite")
                .setMessage(content.getApplinkUrl())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
