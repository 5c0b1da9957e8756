/*
 * Holds one search result: title, artist, album, the address of its link page, its size in bytes,
 * and the download addresses later read from that link page.
 */
package com.fu.music.download.util;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * A song found on the music site.
 */
public class MusicInfo {
	private String title;
	private String artist;
	private String album;
	/** Address of the song's link page */
	private String url;
	/** Size in bytes */
	private long filesize;
	/**
	 * Stays null until setDownloadUrl is called, so readers must allow for a song whose link page
	 * was never read.
	 */
	private ArrayList<String> downloadUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	/**
	 * Size in megabytes for people, e.g. "3.5M".
	 */
	public String getDisplayFileSize() {
		// Divides the byte count by 1024 twice and keeps one decimal, so 3670016 bytes gives 3.5
		// and the text "3.5M", and a size of zero gives "0.0M".
		return new DecimalFormat("0.0").format(filesize / 1024.0 / 1024.0) + "M";
	}

	public ArrayList<String> getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(ArrayList<String> downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
