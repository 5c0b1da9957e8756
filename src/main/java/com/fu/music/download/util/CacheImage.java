package com.fu.music.download.util;

import java.io.FileOutputStream;

/**
 * Store local server side image to device.
 */
class CacheImage implements Runnable {

	private final String url;

	/** Image byte arr */
	private final byte[] imgByte;

	/**
	 * Constructors.
	 * 
	 * @param url
	 *            Media url
	 * @param b
	 *            Image bytes
	 */
	public CacheImage(String url, byte[] b) {
		this.url = url;
		this.imgByte = b;
	}

	@Override
	public void run() {
		// Same file naming as CacheContent, so text and image content for one url share a single
		// cache file.
		String fileName = AccessUtils.getFileNameFromUrl(url);
		String savePath = Constants.CACHE_PATH + fileName;
		try (FileOutputStream fs = new FileOutputStream(savePath)) {
			// Any failure is swallowed and nothing is reported.
			fs.write(imgByte);
		} catch (Exception e) {

		}
	}
}
