/*
 * Shared constants for the search screens: the request code Search uses when it opens PlayDialog
 * for a result, and the string keys used in Intent bundles and in result-row maps.
 */
package com.music.ringtone.ui;

public interface ISearch {
	public static final int DOWNLOAD_TASK = 1001;
	public static final String TITLE = "title";
	public static final String SIZE = "size";
    public static final String LIST_URL = "listUrl";
    public static final String REAL_URL = "realUrl";
    public static final String BYTE_SIZE = "byteSize";
    public static final String FIRST_URL = "first_url";
    public static final String URL_LIST = "url_list";
    public static final String ARTIST = "artist";
    public static final String TYPE = "type";
    public static final String ALBUM = "album";
}
