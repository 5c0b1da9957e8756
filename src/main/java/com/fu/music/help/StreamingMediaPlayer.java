package com.fu.music.help;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fu.music.download.util.AccessUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URL;

/**
 * Streams a song into the cache folder on its own thread and plays it with a MediaPlayer once
 * enough of it has been buffered; the SeekBar shows the part played and, as secondary progress,
 * the part loaded.
 */
public class StreamingMediaPlayer {

	private static final String LOG_TAG = "StreamingMediaPlayer";

	/** Kilobytes buffered before playback starts */
	private static final int INITIAL_KB_BUFFER = 120;

	/** Whether playback should run */
	public boolean needPlayFlag;

	public File downloadingMediaFile;
	public File playingMediaFile;

	private final Context context;
	private final Button playButton;
	private final SeekBar progressBar;
	private final TextView playTime;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private MediaPlayer mediaPlayer;
	private long mediaLengthInBytes;
	private long mediaLengthInSeconds;
	/**
	 * Written by the download thread and read in the posts on the main thread.
	 */
	private volatile long totalBytesRead;
	private volatile boolean isFullyLoaded;
	private boolean isPlayingFullFile;
	private volatile boolean isInterrupted;
	/**
	 * Gives each playback copy a new name: playing0MediaFile.dat, then playing1MediaFile.dat, and
	 * so on.
	 */
	private int counter = 0;

	public StreamingMediaPlayer(Context context, Button playButton, Button downloadButton,
			Button cancelButton, SeekBar progressBar, TextView playTime) {
		this.context = context;
		this.playButton = playButton;
		this.progressBar = progressBar;
		this.playTime = playTime;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * Download the url on a new thread and play it as it arrives.
	 * 
	 * @param mediaUrl
	 * @param mediaLengthInKb
	 *            expected length, used until the server tells the real one
	 * @param mediaLengthInSeconds
	 *            expected play time, used until the whole file has been loaded
	 */
	public void startStreaming(final String mediaUrl, long mediaLengthInKb, long mediaLengthInSeconds) {
		// This is an estimate: 500 KB gives 512000 bytes. The download replaces it when the server
		// sends a content length.
		this.mediaLengthInBytes = mediaLengthInKb * 1024;
		this.mediaLengthInSeconds = mediaLengthInSeconds;
		// The network read runs off the main thread. All view and player work comes back through
		// handler.
		new Thread(new Runnable() {
			public void run() {
				try {
					downloadAudioIncrement(mediaUrl);
				} catch (IOException e) {
					FlurryAgent.onError(LOG_TAG + "#startStreaming Error", e.getMessage(), LOG_TAG);
				}
			}
		}).start();
	}

	private void downloadAudioIncrement(String mediaUrl) throws IOException {
		URLConnection cn = new URL(mediaUrl).openConnection();
		cn.setRequestProperty("User-Agent", AccessUtils.getRandomUserAgent());
		cn.connect();
		InputStream stream = cn.getInputStream();
		// getContentLength is -1 when the length is unknown, and then the estimate stays.
		if (cn.getContentLength() > 0) {
			mediaLengthInBytes = cn.getContentLength();
		}
		downloadingMediaFile = new File(context.getCacheDir(), "downloadingMediaFile.dat");
		OutputStream out = new FileOutputStream(downloadingMediaFile);
		byte[] buf = new byte[16384];
		try {
			int numread;
			// The loop ends at end of stream or after interrupt(). The flag is checked only
			// between reads.
			while (!isInterrupted && (numread = stream.read(buf)) > 0) {
				out.write(buf, 0, numread);
				// Each chunk is flushed so a copy made in startMediaPlayer holds every byte
				// already counted in totalBytesRead.
				out.flush();
				totalBytesRead += numread;
				fireDataLoadUpdate();
			}
		} finally {
			out.close();
			stream.close();
		}
		// An interrupted download never counts as fully loaded, so no further player restart
		// follows it.
		if (!isInterrupted) {
			isFullyLoaded = true;
			fireDataLoadUpdate();
		}
	}

	private void fireDataLoadUpdate() {
		// The post goes to the main looper, so the SeekBar and the MediaPlayer are only touched on
		// the main thread.
		handler.post(new Runnable() {
			public void run() {
				if (isInterrupted) {
					return;
				}
				// This is the percent loaded: 61440 of 245760 bytes gives 25. The max with 1 keeps
				// a zero length from dividing by zero.
				progressBar.setSecondaryProgress((int) (totalBytesRead * 100 / Math.max(mediaLengthInBytes, 1)));
				if (mediaPlayer == null) {
					// The first start comes after 122880 bytes (120 KB), or at the end of a
					// shorter file.
					if (isFullyLoaded || totalBytesRead >= INITIAL_KB_BUFFER * 1024) {
						startMediaPlayer();
					}
				} else if (isFullyLoaded && !isPlayingFullFile) {
					startMediaPlayer();
				}
			}
		});
	}

	/**
	 * Play a copy of what has been loaded, from where the last player stood.
	 */
	private void startMediaPlayer() {
		try {
			// The player uses a copy, not the file being written, so the download can go on while
			// it plays.
			File bufferedFile = new File(context.getCacheDir(), "playing" + (counter++) + "MediaFile.dat");
			copy(downloadingMediaFile, bufferedFile);
			int position = 0;
			// The position is carried over so the switch to the longer copy continues where
			// playback stood.
			if (mediaPlayer != null) {
				position = mediaPlayer.getCurrentPosition();
				mediaPlayer.release();
				playingMediaFile.delete();
			}
			playingMediaFile = bufferedFile;
			// Set before the player is made, so later load updates know whether this copy is
			// already complete.
			isPlayingFullFile = isFullyLoaded;
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(playingMediaFile.getAbsolutePath());
			mediaPlayer.prepare();
			mediaPlayer.seekTo(position);
			if (isPlayingFullFile) {
				// Only the complete file gives the real duration: 245000 ms makes 245 seconds.
				mediaLengthInSeconds = mediaPlayer.getDuration() / 1000;
			}
			if (needPlayFlag) {
				mediaPlayer.start();
				startPlayProgressUpdater();
			}
			// Play becomes usable once any copy is prepared, whether or not it was started.
			playButton.setEnabled(true);
		} catch (IOException e) {
			FlurryAgent.onError(LOG_TAG + "#startMediaPlayer Error", e.getMessage(), LOG_TAG);
		}
	}

	/**
	 * Show the part played and the time played, again each second while playing.
	 */
	public void startPlayProgressUpdater() {
		int position = mediaPlayer.getCurrentPosition();
		// This is the percent played. Milliseconds / 10 / seconds: 30000 ms of a 120 s song gives
		// 25.
		progressBar.setProgress((int) (position / 10 / Math.max(mediaLengthInSeconds, 1)));
		// Shown as m:ss: 75000 ms shows 1:15.
		playTime.setText(String.format("%d:%02d", position / 60000, position / 1000 % 60));
		if (mediaPlayer.isPlaying()) {
			handler.postDelayed(new Runnable() {
				public void run() {
					// The chain ends after interrupt(), or when the player has stopped playing at
					// the last update.
					if (!isInterrupted && mediaPlayer != null) {
						startPlayProgressUpdater();
					}
				}
			}, 1000);
		}
	}

	/**
	 * Stop the download.
	 */
	public void interrupt() {
		// This only sets the flag. The read loop and the posted updates check it, and the player
		// is left as it is.
		isInterrupted = true;
	}

	/**
	 * Copies only the bytes written so far. The download may still be adding to the source.
	 */
	private void copy(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buf = new byte[16384];
			int numread;
			while ((numread = in.read(buf)) > 0) {
				out.write(buf, 0, numread);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
