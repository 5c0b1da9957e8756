package com.fu.music.download.util;

import com.flurry.android.FlurryAgent;

import java.io.FileOutputStream;

/**
 * Store local server side content to device.
 */
class CacheContent implements Runnable {

	/** Log tag */
	private static final String LOG_TAG = CacheContent.class.getSimpleName();

	/** Media url */
	private final String url;

	/** Content */
	private final String content;

	/**
	 * Constructor.
	 * 
	 * @param url
	 *            Media url
	 * @param content
	 *            Content
	 */
	public CacheContent(String url, String content) {
		this.url = url;
		this.content = content;
	}

	@Override
	public void run() {
		// The cache file is named after the url, so caching the same url again overwrites the
		// earlier file.
		String fileName = AccessUtils.getFileNameFromUrl(url);
		String savePath = Constants.CACHE_PATH + fileName;
		// The stream is closed whether the write succeeds or throws.
		try (FileOutputStream fs = new FileOutputStream(savePath)) {
			// Encodes with the platform default charset, so readers of this file must decode with
			// the same charset.
			byte[] bytes = content.getBytes();
			fs.write(bytes);
		} catch (Exception e) {
			FlurryAgent.onError(LOG_TAG + "#run Error", e.getMessage(),
					LOG_TAG);
		}
	}
}
