package com.lanrevio.mathacademy.nativeads;

import com.lanrevio.mathacademy.common.profile.ProfileManager;
import com.lanrevio.mathacademy.manager.InAppBillingManager;

/**
 * Use to managed native ads
 */
public class NativeAdManager {

	/**
	 * Check if a native ad is available to display
	 * A Native Ad is available if :
	 * <ul>
	 *     <li>the user is not a paid user</li>
	 *     <li>the current profile allows a native ad</li>
	 * </ul>
	 * @return true if an ad is availble to be displayed
	 */
	public static boolean nativeAdIsAvailable() {
		// A paid user short-circuits the check, so the profile is consulted only for unpaid users.
		return !InAppBillingManager.isPaidUser() && ProfileManager.nativeAdIsAvailable();
	}
}
