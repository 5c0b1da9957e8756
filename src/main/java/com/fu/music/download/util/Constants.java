package com.fu.music.download.util;

/**
 * Constants definition.
 */
public class Constants {

	/** App name */
	public static final String APP_NAME = "Simple Media Player";

	/** File name pattern */
	public static final String FILE_NAME_PATTERN = "[\\/:*?\"<>|]";

	/** Cache path */
	public static final String CACHE_PATH = "";

	/** Buzz url */
	public static final String BUZZ_URL = "http://www.google.com/buzz/post?message=";

	/** Facebook url */
	public static final String FACEBOOK_URL = "http://www.facebook.com/sharer.php?u=";

	/** Twitter url */
	public static final String TWITTER_URL = "http://twitter.com/home/?status=";

	/** Market url */
	public static final String MARKET_URL = "market://details?id=";

	/** Market url */
	public static final String MARKET_URL_LINK = "http://market.android.com/details?id=";

	/** Flurry api key */
	public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	/** Mobile adsense url */
	public static final String MOBILE_ADSENSE_URL = "http://ads.example/mAd.html";

	/** Admaker urls */
	public static final String ADMAKER_URL[] = {
			"http://images.ad-maker.info/apps/YOUR_ADMAKER_ID_1.html",
			"http://images.ad-maker.info/apps/YOUR_ADMAKER_ID_2.html" };

	/** UTF8 */
	public static final String UTF8 = "UTF-8";

	/** App keyword */
	public static final String APP_KEYWORD = "Mp3 music money finance credit loan employee mortgage wireless car Android game application shopping music video";

	/** Seperator */
	public static final String SEPERATOR = ":";
}
