package com.lanrevio.mathacademy.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;

import com.parse.ParseInstallation;
import com.lanrevio.mathacademy.AppController;
import com.lanrevio.mathacademy.common.crosspromo.CrossPromoManager;
import com.lanrevio.mathacademy.common.profile.ProfileManager;
import com.lanrevio.mathacademy.common.tag.TagsManager;
import com.lanrevio.mathacademy.manager.AppEventFacebookManager;
import com.lanrevio.mathacademy.manager.PlayerManager;
import com.lanrevio.mathacademy.manager.SoundManager;
import com.lanrevio.mathacademy.receiver.ScreenBroadcastReceiver;

/**
 * All Activities in the app should extends
 * AppTrackerActivity. This Activity counts the active
 * activities to detect when the app enters or exits
 * the foreground.
 */
public class AppTrackerActivity extends FragmentActivity {

	/**
	 * All Activities must share the same active application
	 * (group of all application activities with statuses
	 * onStart() and onResume())
	 */
	private static int sActiveActivities = 0;

	@Override
	protected void onStart() {
		super.onStart();

		addActiveActivities();
	}

	@Override
	protected void onResume() {
		super.onResume();

		onEnterApp();

		IntentFilter filter = new IntentFilter();
		filter.addAction(ScreenBroadcastReceiver.SCREEN_UNLOCK_RECEIVER);
		registerReceiver(mScreenUnlockReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();

        boolean isScreenOn;
        PowerManager powerManager = (PowerManager) AppController.getInstance().getSystemService(Context.POWER_SERVICE);
        // isInteractive is used from API 20 up and isScreenOn below. In both branches the count
        // drops only when the screen is off, so switching it off counts as leaving the app before
        // onStop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // Code for API 20 and above devices
            isScreenOn = powerManager.isInteractive();
			if(!isScreenOn) {
				removeActiveActivities();
			}
        }
		else {
            // Code for devices below API 20
            isScreenOn = powerManager.isScreenOn();
			if(!isScreenOn) {
				removeActiveActivities();
			}
        }

		try {
			// onPause unregisters what onResume registered. The catch covers a receiver that is
			// not registered.
			unregisterReceiver(mScreenUnlockReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStop also decrements. The guard in removeActiveActivities keeps the count from going
		// below zero.
		removeActiveActivities();
	}


	private BroadcastReceiver mScreenUnlockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ScreenBroadcastReceiver.SCREEN_UNLOCK_RECEIVER.equals(intent.getAction())) {
				onScreenUnlock();
			}
		}
	};

	public void onScreenUnlock() {
		// if no activity is active, the whole app was in background so we enter it again
		if(sActiveActivities == 0){
			addActiveActivities();
			onEnterApp();
		}
	}

	private void addActiveActivities() {
		sActiveActivities++;
	}

	private void removeActiveActivities() {
		if (sActiveActivities > 0) {
			sActiveActivities--;
			// onExitApp runs on every decrement but acts only when the count reaches zero.
			onExitApp();
		}
	}

	protected boolean onEnterApp() {
		boolean callOnEnterApp = false;

		// if this is the only active activity, the app is entered
		if (sActiveActivities == 1) {
			AppLog.w("[APP] ON ENTER APP");
			callOnEnterApp = true;

			// FB
			AppEventFacebookManager.fbActivateApp(this);

			// Tag
			TagsManager.downloadTagsIfNecessary();
		}

		return callOnEnterApp;
	}

	protected boolean onExitApp() {
		boolean callOnExitApp = false;
		if(sActiveActivities == 0) {
			AppLog.w("[APP] ON EXIT APP");
			callOnExitApp = true;

			// Removed the lock on cross promo if no cross promo displayed
			CrossPromoManager.unlockDisplayedCrossPromo();

			// FB
			AppEventFacebookManager.fbDeactivateApp(this);

			// We save the indications
			if(ProfileManager.profileIsSelected()) {
				// Indications are saved only when a profile is selected. saveEventually defers the
				// upload.
				ParseInstallation installation = ParseInstallation.getCurrentInstallation();
				installation.put("indications", PlayerManager.getIndications());
				installation.saveEventually();
			}
			// Release the sound resources when the whole app goes to background
			SoundManager.getInstance().release();
		}
		return callOnExitApp;
	}
}
