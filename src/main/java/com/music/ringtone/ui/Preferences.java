/*
 * The More screen sends its Share, Info and Quit buttons to MusicUtil helpers that share the app,
 * check the version and ask before quitting. The back key uses the same quit confirmation.
 */
package com.music.ringtone.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.fu.music.download.util.MusicUtil;
import com.sydato.v2s7m8papplantis0425.R;

/**
 * The More screen: share the app, check for a newer version, exit.
 */
public class Preferences extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		findViewById(R.id.Share).setOnClickListener(this);
		findViewById(R.id.Info).setOnClickListener(this);
		findViewById(R.id.Quit).setOnClickListener(this);
	}

	public void onClick(View v) {
		// Buttons are told apart by view id; any other id does nothing.
		switch (v.getId()) {
			case R.id.Share:
				MusicUtil.doShare(this);
				break;
			case R.id.Info:
				MusicUtil.checkVersion(this);
				break;
			case R.id.Quit:
				MusicUtil.quitConfirm(this);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The helper's return value decides whether the key counts as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return MusicUtil.quitConfirm(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
