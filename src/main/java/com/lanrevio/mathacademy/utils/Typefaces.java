package com.lanrevio.mathacademy.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces created from the assets, once per path.
 */
public class Typefaces {

	private static final HashMap<String, Typeface> sCache = new HashMap<>();

	/**
	 * @return the typeface of the asset font, or null if it cannot be read
	 */
	public static Typeface get(Context context, String assetPath) {
		synchronized (sCache) {
			if (!sCache.containsKey(assetPath)) {
				try {
					sCache.put(assetPath, Typeface.createFromAsset(context.getAssets(), assetPath));
				} catch (RuntimeException e) {
					AppLog.w("Font not loaded: " + assetPath);
					return null;
				}
			}
			return sCache.get(assetPath);
		}
	}
}
