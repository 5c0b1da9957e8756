package com.fu.music.download.util;

import java.util.Random;

/**
 * Access helpers shared by the cache writers and the http clients.
 */
public class AccessUtils {

	/** User agents sent to the music site */
	private static final String[] USER_AGENTS = {
			"Mozilla/5.0 (Linux; U; Android 2.2; en-us) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1",
			"Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US; rv:1.9.2) Gecko/20100115 Firefox/3.6",
			"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0)" };

	/**
	 * Get a file name for the url, without the characters a file name can't hold.
	 * 
	 * @param url
	 * @return
	 */
	public static String getFileNameFromUrl(String url) {
		// Every match of Constants.FILE_NAME_PATTERN is removed, so the name can be shorter than
		// the url, and empty if every character matches.
		return url.replaceAll(Constants.FILE_NAME_PATTERN, "");
	}

	/**
	 * Get one of the user agents at random.
	 * 
	 * @return
	 */
	public static String getRandomUserAgent() {
		// A new Random is made on each call. Each of the three agents has a one in three chance.
		return USER_AGENTS[new Random().nextInt(USER_AGENTS.length)];
	}
}
