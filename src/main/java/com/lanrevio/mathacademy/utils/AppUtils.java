package com.lanrevio.mathacademy.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Helpers about the installed application and the clock.
 */
public class AppUtils {

	/**
	 * Version code of this application, 0 if the package cannot be read.
	 */
	public static int getVersionCodeApp(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Version name of this application, null if the package cannot be read.
	 */
	public static String getVersionNameApp(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static long getCurrentTimestampMillis() {
		return System.currentTimeMillis();
	}
}
