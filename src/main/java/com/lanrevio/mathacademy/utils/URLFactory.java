package com.lanrevio.mathacademy.utils;

/**
 * URLFactory will store all
 * static and dynamic url construction
 */
public class URLFactory {

	/**
	 * Bucket US
	 */
	public static final String BUCKET_US = "https://cdn-us.example";
	/**
	 * Bucket EU
	 */
	public static final String BUCKET_EU = "https://cdn-eu.example";
	/**
	 * Bucket AU
	 */
	public static final String BUCKET_AU = "https://cdn-au.example";

	/**
	 * JVM system property that points the bucket at another host, such as a local copy of it.
	 */
	public static final String BUCKET_URL_PROPERTY = "mathacademy.bucket.url";

	/**
	 * Retourne l'url du bucket contenant les données de l'application.
	 * @return l'url de base du bucket contenant les données de l'appli
	 */
	public static String  getBucketUrl() {
		// The US bucket unless the setting names another; the EU and AU constants are not used here.
		return System.getProperty(BUCKET_URL_PROPERTY, BUCKET_US);
	}

	public static final String TAGS_URL_FORMAT = "%s/android/%d/%s/tags.json";

	/**
	 * %d is a pack number; 2 gives share_pack_2.png.
	 */
	public static final String FB_IMAGE_CP_URL_SHARE_FORMAT =
			"http://cdn-us.example/res/img/fb/share/cp/share_pack_%d.png";
	public static final String FB_IMAGE_EG_URL_SHARE = "http://cdn-us.example/res/img/fb/share/eg/share.png";

	public static final String TWITTER_PACK_FINISHED_URL_FORMAT =
			"http://share.example/%s/pack/%d/";

	public static final String TWITTER_IMAGE_NI_URL_FORMAT =
			"http://cdn-us.example/res/img/fb/share/ni/%s/share.png";

	public static final String TWITTER_END_GAME_URL_FORMAT =
			"http://share.example/%s/end/";


}
