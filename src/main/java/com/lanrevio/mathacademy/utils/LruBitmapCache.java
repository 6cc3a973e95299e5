package com.lanrevio.mathacademy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of the images loaded by Volley, sized to three screens of ARGB pixels.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public LruBitmapCache(Context context) {
		super(getCacheSize(context));
	}

	private static int getCacheSize(Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// 4 bytes per pixel
		return displayMetrics.widthPixels * displayMetrics.heightPixels * 4 * 3;
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getRowBytes() * value.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
