/*
 * Makes a tapped file from the inherited download list the default ringtone. It adds a media store
 * row marked as a ringtone, points the system ringtone setting at that row and shows a success
 * toast. From Android 10 on, the file's bytes are copied into the new entry; before that, the row
 * refers to the file's path.
 */
package com.music.ringtone.ringdroid;

import android.content.ContentValues;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fu.music.download.util.MusicUtil;
import com.music.ringtone.ui.BaseMusicFile;
import com.sydato.v2s7m8papplantis0425.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Selects a downloaded song to be the default ringtone.
 */
public class RingdroidSelectActivity extends BaseMusicFile {
	private static final String LOG_TAG = "RingdroidSelectActivity";

	/**
	 * Replaces the inherited play-or-stop behaviour, so a tap on this screen sets a ringtone and
	 * plays nothing.
	 */
	@Override
	protected void onFileClick(File file) {
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, file.getName());
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			Uri uri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// from Android 10 on, the media store keeps its own copy of the file
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
				uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				OutputStream out = getContentResolver().openOutputStream(uri);
				// The stream is closed in finally, so a failed copy still releases it before the
				// IOException reaches the catch below.
				try {
					Files.copy(file.toPath(), out);
				} finally {
					out.close();
				}
			} else {
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				uri = getContentResolver().insert(
						MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
			}
			// Reached only when the insert and any copy did not throw; an IOException skips both
			// the setting and the toast.
			RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri);
			Toast.makeText(this, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			FlurryAgent.onError(LOG_TAG + "#onFileClick Error", e.getMessage(), LOG_TAG);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through MusicUtil.quitConfirm, and its return value decides whether the key
		// counts as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return MusicUtil.quitConfirm(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
