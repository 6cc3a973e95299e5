package com.lanrevio.mathacademy.utils;

import android.util.Log;

/**
 * Application log, written under one tag.
 */
public class AppLog {

	private static final String TAG = "MathAcademy";

	public static void d(String message) {
		Log.d(TAG, message);
	}

	public static void w(String message) {
		Log.w(TAG, message);
	}
}
