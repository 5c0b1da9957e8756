/*
 * Previews one track chosen in Search: it reads the title, artist and URL list from the launching
 * intent, then streams the first URL through a StreamingMediaPlayer built around this screen's
 * buttons, seek bar and time label. The play button starts streaming on its first press and
 * toggles pause and resume after that. The download button returns the incoming extras plus
 * FIRST_URL as an OK result, which Search turns into a download. Cancel, Back, download and a
 * failed setup all leave through exitDialog, which stops the streamer, deletes its media files and
 * cached buffers, then finishes.
 */
package com.music.ringtone.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fu.music.download.util.Constants;
import com.fu.music.help.StreamingMediaPlayer;
import com.sydato.v2s7m8papplantis0425.R;

import java.io.File;
import java.util.List;

public class PlayDialog extends Activity implements ISearch {
	private static final String LOG_TAG = "PlayDialog";
	/**
	 * Stays false until the first play press; that press starts streaming, and every later press
	 * only pauses or resumes the existing player.
	 */
	private boolean isStarted;
	private boolean isPlaying;
	private Button playButton;
	private Button downloadButton;
	private Button cancelButton;
	private TextView playTime;
	SeekBar progressBar;
	private String title = "";
	private String artist = "";
	private List<String> urlList = null;
	private String firstUrl = "";
	Intent intent = null;

	private StreamingMediaPlayer audioStreamer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			intent = getIntent();
			if ( intent != null ) {
				Bundle bundle = intent.getExtras();
				if ( bundle != null ) {

					title = bundle.getString(ISearch.TITLE);
					artist = bundle.getString(ISearch.ARTIST);
					urlList = bundle.getStringArrayList(ISearch.URL_LIST);
					// A null or empty list throws here, and the catch below shows the broken-link
					// toast and exits; Search launches this screen only after checking that the
					// list is non-empty.
					firstUrl = urlList.get(0);

					// Without extras no layout is inflated and no streamer is created, so the
					// screen stays open with no content.
					setContentView(R.layout.playdialog);
					initControls();
					// Must follow initControls, because the streamer is given the buttons, seek
					// bar and label, which are still null before that.
					initStreamingAudio();
				}
			}
		} catch ( Exception e ) {
			FlurryAgent.onError("PlayDialog#onCreate Error", e.getMessage(), LOG_TAG);
			Toast.makeText(this, "This link appears broken. Please try another link.",
					Toast.LENGTH_LONG).show();
			exitDialog();
		}
	}

	private void initControls() {
		setTitle(artist + " - " + title);

		this.isStarted = false;
		playTime = (TextView) findViewById(R.id.playTime);
		progressBar = (SeekBar) findViewById(R.id.progress_bar);
		cancelButton = (Button) findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog();
			}
		});
		
		playButton = (Button) findViewById(R.id.button_play);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isStarted) {
					isStarted = true;
					playButton.setEnabled(false);
					playButton.setText("　Stop　");
					playTime.setText("Streaming...");

					// needPlayFlag is kept in step with the label: true whenever the button reads
					// Stop, false on pause and on exit.
					audioStreamer.needPlayFlag = true;
					startStreamingAudio();
				} else {
					if (audioStreamer.getMediaPlayer().isPlaying()) {
						audioStreamer.getMediaPlayer().pause();
						playButton.setText("　Play　");
						audioStreamer.needPlayFlag = false;
					} else {
						audioStreamer.getMediaPlayer().start();
						audioStreamer.startPlayProgressUpdater();
						playButton.setText("　Stop　");
						audioStreamer.needPlayFlag = true;
					}
					isPlaying = !isPlaying;
				}
			}
		});

		downloadButton = (Button) findViewById(R.id.button_download);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The launch extras are reused so Search's onActivityResult can still read TITLE
				// and ARTIST; FIRST_URL is added as the URL it downloads.
				Bundle bundle = intent.getExtras();
				bundle.putString(ISearch.FIRST_URL, firstUrl);
				Intent inte = new Intent();
				inte.putExtras(bundle);
				setResult(Activity.RESULT_OK, inte);
				exitDialog();
			}
		});
	}

	private void initStreamingAudio() {
		// Any earlier streamer is interrupted before it is replaced; onCreate is the only caller,
		// so the field is still null there.
		if (audioStreamer != null) {
			audioStreamer.interrupt();
		}
		audioStreamer = new StreamingMediaPlayer(this, playButton,
				downloadButton, cancelButton, progressBar, playTime);
	}

	private void startStreamingAudio() {
		audioStreamer.startStreaming(firstUrl, 5208, 216);
	}

	/**
	 * Back goes through exitDialog so playback stops and temporary files are removed, instead of
	 * the default finish.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitDialog();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Pauses the player before interrupting the streamer, then deletes its downloading and playing
	 * files. Because finish sits in finally, the screen closes even when a cleanup step throws.
	 */
	private void exitDialog() {
		try {
			if ( audioStreamer != null ) {
				audioStreamer.needPlayFlag = false;
				if ( audioStreamer.getMediaPlayer() != null
						&& audioStreamer.getMediaPlayer().isPlaying() ) {
					audioStreamer.getMediaPlayer().pause();
				}
				audioStreamer.interrupt();
				if ( audioStreamer.downloadingMediaFile != null
						&& audioStreamer.downloadingMediaFile.exists() ) {
					audioStreamer.downloadingMediaFile.delete();
				}
				if ( audioStreamer.playingMediaFile != null
						&& audioStreamer.playingMediaFile.exists() ) {
					audioStreamer.playingMediaFile.delete();
				}
			}
			// remove leftover streaming buffers from the cache directory
			File file = getCacheDir();
			if ( file != null ) {
				String [] listNames = file.list();
				for (int i = 0; i < listNames.length; i++) {
					// Every cache entry whose name ends in this suffix is removed, including
					// buffers left behind by earlier streamers.
					if ( listNames[i] != null && listNames[i].endsWith("MediaFile.dat") ) {
						File file2 = new File(file+"/"+listNames[i]);
						if( file2 != null ) {
							file2.delete();
						}
					}
				}
			}
		} catch (Exception e) {
			FlurryAgent.onError("PlayDialog#searchBtn.setOnClickListener Error", e.getMessage(), LOG_TAG);
		} finally {
			finish();
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		// Each onStart opens a Flurry session that the matching onStop ends.
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
	}
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
