/*
 * Hosts the app's main screen as four tabs, each running its own activity, switched by a row of
 * radio buttons. onCreate builds the intents, wires the radio buttons and then adds the tabs.
 * onCheckedChanged maps a checked button to a tab tag that must match one given in setupIntent.
 * The back key goes to a quit confirmation, and analytics sessions follow onRestart and onStop.
 */
package com.sydato.v2s7m8papplantis0425;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.flurry.android.FlurryAgent;
import com.fu.music.download.util.MusicUtil;
import com.music.ringtone.ringdroid.RingdroidSelectActivity;
import com.music.ringtone.ui.PlayMusic;
import com.music.ringtone.ui.Preferences;
import com.music.ringtone.ui.Search;

import java.util.ArrayList;

public class MainTabActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener{

	private static final String LOG_TAG = "MainTabActivity";
	private TabHost mHost;
	private LocalActivityManager manager;
	private ArrayList<String> mIdList;
	
	private Intent mInfoIntent;
	private Intent mRingSelectIntent;
	private Intent mSearchIntent;
	private Intent mMoreIntent;
	
	
	public static Prefs prefs;
	/**
	 * Persists only isAccept, in private preferences of the enclosing activity; as an inner class
	 * it can call the activity's getSharedPreferences. Reads default to false when nothing was
	 * saved.
	 */
	class Prefs {
		public static final String PREFS_NAME = "mainTab_acti"; 
		public String plist_path;
		public boolean isAccept;
		
		public void load() {
			SharedPreferences shpr = getSharedPreferences(PREFS_NAME,
			MODE_PRIVATE);
			isAccept = shpr.getBoolean("isAccept", false);
		}
		
		public void save() {  
			SharedPreferences shpr = getSharedPreferences(PREFS_NAME,  
			MODE_PRIVATE);  
			SharedPreferences.Editor editor = shpr.edit();  
			editor.putBoolean("isAccept", isAccept);  
			// commit writes synchronously and reports success, which is ignored here.
			editor.commit();  
			}  
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Window features must be requested before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			setContentView(R.layout.maintabs);
			// Turns off HTTP keep-alive for every connection in the process, including
			// URL.openStream reads.
			System.setProperty("http.keepAlive", "false");
	        mSearchIntent = new Intent(this, Search.class);
	        mInfoIntent = new Intent(this, PlayMusic.class );
	        mRingSelectIntent = new Intent(this, RingdroidSelectActivity.class);
	        mMoreIntent =new Intent(this, Preferences.class);
	        mIdList = new ArrayList<String>();
	        // initRadios runs before setupIntent assigns mHost, which works because
	        // onCheckedChanged reads mHost only when a button is later checked.
	        initRadios(); 
	        setupIntent();
		} catch (Exception e) {
			// Any failure during setup is reported to Flurry and swallowed, so the activity stays
			// open with whatever was built.
			FlurryAgent.onError("MainTabActivity#onCreate Error", e.getMessage(), LOG_TAG);
		}
	}
	
	@Override
	protected void onChildTitleChanged(Activity childActivity,  
	                                   CharSequence title) {  
	  super.onChildTitleChanged(childActivity, title);  
	}
	
	private void initRadios() {
        ((RadioButton) findViewById(R.id.radio_button2)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.radio_button3)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.radio_button4)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.radio_button5)).setOnCheckedChangeListener(this);
    }

	
    /** {@inheritDoc} */
    public void onCheckedChanged(CompoundButton checkedButton, boolean isChecked) {
        // Unchecking the previously selected button also fires this callback; only the newly
        // checked one switches tabs.
        if (isChecked) {
            switch (checkedButton.getId()) {
                case R.id.radio_button4:
                    mHost.setCurrentTabByTag("search_tab");
                    break;
                case R.id.radio_button2:
                    mHost.setCurrentTabByTag("message_tab");
                    break;
                case R.id.radio_button3:
                    mHost.setCurrentTabByTag("userinfo_tab");
                    break;
                case R.id.radio_button5:
                    mHost.setCurrentTabByTag("more_tab");
                    break;
                default:
                    break;
            }
        }
    }
	
	private void setupIntent() {
		mHost = getTabHost();

		// Search is added first, so it is the tab shown when the activity opens.
		mHost.addTab(buildTabSpec("search_tab", R.string.menu_search,
				R.drawable.icon_4_n, mSearchIntent));
		mHost.addTab(buildTabSpec("message_tab", R.string.main_news,
				R.drawable.icon_2_n, mInfoIntent));
		mHost.addTab(buildTabSpec("userinfo_tab", R.string.main_ringtone,
				R.drawable.icon_3_n, mRingSelectIntent));
		mHost.addTab(buildTabSpec("more_tab", R.string.more,
				R.drawable.icon_5_n, mMoreIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		// Passing an Intent as content makes the TabHost start that activity inside the tab.
		return this.mHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon)).setContent(content);
	}

    public boolean onKeyDown(int keyCode, KeyEvent msg) {

    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// The back key is handled only by MusicUtil.quitConfirm, whose result decides whether
    		// the event counts as consumed.
    		return MusicUtil.quitConfirm(this);
    	}
    	return super.onKeyDown(keyCode, msg);
    }  
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		// The analytics session is opened on restart and closed in onStop below.
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	
}
