/*
 * Lists the songs in the download folder on external storage and plays a tapped one with a
 * MediaPlayer until the same name is tapped again. The list is rebuilt on each resume, so it shows
 * files added while the screen was away. The player and playingName are the shared state that
 * links one tap to the next. Subclasses can replace onFileClick to give a tap another meaning.
 */
package com.music.ringtone.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.fu.music.help.DownloadTask;
import com.sydato.v2s7m8papplantis0425.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base screen of the music files: lists the songs that DownloadTask saved, and plays a tapped one
 * until it is tapped again.
 */
public class BaseMusicFile extends Activity {
	private static final String LOG_TAG = "BaseMusicFile";
	private ListView fileList;
	/**
	 * Backs the adapter directly, so a clicked position indexes this list; the adapter must be
	 * told after each change.
	 */
	private final List<String> fileNames = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private MediaPlayer mediaPlayer;
	private String playingName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		fileList = (ListView) findViewById(R.id.FileList);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fileNames);
		fileList.setAdapter(adapter);
		fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onFileClick(new File(getDownloadFolder(), fileNames.get(position)));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		fileNames.clear();
		// list() returns null when the folder is missing or cannot be read, and the screen then
		// shows no rows.
		String[] names = getDownloadFolder().list();
		if (names != null) {
			for (String name : names) {
				// Names ending in DownloadTask.SUFFIX_DAT are left out, so "x.wav.dat" is hidden
				// while "x.wav" is shown.
				if (!name.endsWith(DownloadTask.SUFFIX_DAT)) {
					fileNames.add(name);
				}
			}
		}
		Collections.sort(fileNames);
		adapter.notifyDataSetChanged();
	}

	protected File getDownloadFolder() {
		return new File(Environment.getExternalStorageDirectory().getPath() + DownloadTask.DOWNLOAD_FOLDER);
	}

	/**
	 * Play the file, or stop it when it is the one playing.
	 */
	protected void onFileClick(File file) {
		// Worked out before stopPlaying, because stopPlaying clears playingName.
		boolean wasPlaying = file.getName().equals(playingName);
		stopPlaying();
		if (wasPlaying) {
			return;
		}
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(file.getAbsolutePath());
			mediaPlayer.prepare();
			mediaPlayer.start();
			// Set only after start succeeds, so a failed file leaves no name behind and the next
			// tap on it tries again.
			playingName = file.getName();
		} catch (Exception e) {
			FlurryAgent.onError(LOG_TAG + "#onFileClick Error", e.getMessage(), LOG_TAG);
		}
	}

	private void stopPlaying() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// Nulling the player makes a second stopPlaying do nothing.
			mediaPlayer = null;
		}
		playingName = null;
	}

	@Override
	protected void onDestroy() {
		// Releases any player still running so it does not outlive the screen.
		stopPlaying();
		super.onDestroy();
	}
}
