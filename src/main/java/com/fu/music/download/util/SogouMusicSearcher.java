package com.fu.music.download.util;

import com.flurry.android.FlurryAgent;
import com.fu.music.search.IMusicProvider;
import com.fu.music.soso.ContentPattern;
import com.fu.music.soso.Spider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches the music site page by page and reads the download addresses of a song.
 */
public class SogouMusicSearcher implements IMusicProvider {

	/** Logging tag */
	private static final String LOG_TAG = SogouMusicSearcher.class.getSimpleName();

	/** System property that points the searcher at another site */
	public static final String SITE_PROPERTY = "music.site";

	/** The music site */
	public static final String SITE_URL = "http://mp3.sogou.com";

	/**
	 * The property is read once, when the searcher is made. Setting it later does not move an
	 * existing searcher.
	 */
	private final String siteUrl = System.getProperty(SITE_PROPERTY, SITE_URL);
	private final Spider spider = new Spider();
	private String query = "";
	/** The page just read */
	private int curPage = 0;

	/**
	 * Start a new query; the next result list is its first page.
	 */
	public void setQuery(String query) {
		this.query = query;
		// Resetting the page lets the next getNextResultList ask for page 1 of the new query.
		this.curPage = 0;
	}

	public int getCurPage() {
		return curPage;
	}

	/**
	 * The next page of the query; empty once there are no more.
	 */
	public List<MusicInfo> getNextResultList() {
		// The page is increased before the search. After setQuery it is 0, so the first call reads
		// page 1, and curPage then names the page just read.
		curPage++;
		return search(query, curPage);
	}

	public List<MusicInfo> search(String str) {
		return search(str, 1);
	}

	public List<MusicInfo> search(String str, int page) {
		List<MusicInfo> list = new ArrayList<MusicInfo>();
		try {
			String content = spider.getURLContentByUrl(siteUrl + "/search?query="
					+ URLEncoder.encode(str, Constants.UTF8) + "&page=" + page);
			// The text before the first song marker is page header, so the loop starts at 1. A
			// page without the marker gives an empty list.
			String[] items = content.split("<div class=\"song\">");
			for (int i = 1; i < items.length; i++) {
				MusicInfo info = new MusicInfo();
				info.setTitle(getField(items[i], "title"));
				info.setArtist(getField(items[i], "artist"));
				info.setAlbum(getField(items[i], "album"));
				info.setFilesize(Long.parseLong(getField(items[i], "size")));
				info.setUrl(ContentPattern.getStringByContentPattern(items[i],
						"<a class=\"link\" href=\"(.*?)\""));
				list.add(info);
			}
		} catch (UnsupportedEncodingException e) {
			FlurryAgent.onError(LOG_TAG + "#search Error", e.getMessage(), LOG_TAG);
		}
		return list;
	}

	/**
	 * Fill the song's download addresses from its link page.
	 */
	public void setMusicDownloadUrl(MusicInfo info) {
		ArrayList<String> urls = new ArrayList<String>();
		String content = spider.getURLContentByUrl(info.getUrl());
		// Each part after the first starts at an audio link. The text before the first link holds
		// none.
		String[] items = content.split("<a class=\"audio\"");
		for (int i = 1; i < items.length; i++) {
			urls.add(ContentPattern.getStringByContentPattern(items[i], "href=\"(.*?)\""));
		}
		info.setDownloadUrl(urls);
	}

	/**
	 * Returns the trimmed text of the first span with this class, or an empty string when there is
	 * none.
	 */
	private String getField(String item, String name) {
		return ContentPattern.getStringByContentPattern(item, "<span class=\"" + name
				+ "\">(.*?)</span>");
	}
}
