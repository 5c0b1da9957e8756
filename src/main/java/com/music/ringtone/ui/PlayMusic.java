/*
 * Music screen built on BaseMusicFile. Back asks for quit confirmation, and each visible period is
 * wrapped in a Flurry session. It also holds a helper that shares a fixed MP3 path on the SD card
 * through an ACTION_SEND chooser.
 */
package com.music.ringtone.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;
import com.fu.music.download.util.Constants;
import com.fu.music.download.util.MusicUtil;

public class PlayMusic extends BaseMusicFile {
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {    
    	if ( keyCode == KeyEvent.KEYCODE_BACK ) {
    		// Back counts as handled according to whatever quitConfirm returns, so the default
    		// finish does not run.
    		return MusicUtil.quitConfirm(this);        
    	}
    	return super.onKeyDown(keyCode, event);
    }

    private void sendFile(){
	String FILENAME = "file:///sdcard/mysong.mp3";
	Uri uri = Uri.parse(FILENAME);

	Intent it = new Intent(Intent.ACTION_SEND);
	it.putExtra(Intent.EXTRA_STREAM, uri);
	it.putExtra(Intent.EXTRA_SUBJECT, "The email subject text");
	// The chooser lists only apps that accept ACTION_SEND with this MIME type.
	it.setType("audio/mp3");
	startActivity(Intent.createChooser(it, "请选择Email客户端软件"));
    }

    @Override
    public void onStart() {
    	super.onStart();
    	FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
    }
    @Override
    public void onStop() {
    	super.onStop();
    	FlurryAgent.onEndSession(this);
    }
    
}
