/*
 * Checks the main activity's four tabs and its quit dialog, and offers launch and touch as static
 * helpers that AppStart also calls. The first test walks the tabs from last to first. For each tab
 * it builds the content activity from the spec's intent and checks a key view. It then checks that
 * back shows a new exit dialog, and that the radio button makes that tab current. The second test
 * seeds files in the downloads folder and the cache, chooses Exit and checks which of them are
 * removed.
 */
package com.sydato.v2s7m8papplantis0425;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	/** Starts the activity that the manifest's launcher intent names. */
	public static MainTabActivity launch() throws Exception {
		// getLaunchIntentForPackage gives null when the manifest names no launcher activity, and
		// launch then fails on getComponent.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<?> start = Class.forName(launch.getComponent().getClassName());
		// The cast throws ClassCastException if the launcher activity is not a MainTabActivity.
		return (MainTabActivity) Robolectric.buildActivity(start.asSubclass(Activity.class), launch).setup().get();
	}

	@Test
	public void startsWithFourTabsThatTheRadioButtonsSwitch() throws Exception {
		MainTabActivity main = launch();
		TabHost host = main.getTabHost();
		assertEquals("search_tab", host.getCurrentTabTag());
		String[] tags = { "search_tab", "message_tab", "userinfo_tab", "more_tab" };
		int[] labels = { R.string.menu_search, R.string.main_news, R.string.main_ringtone, R.string.more };
		String[] classes = { "com.music.ringtone.ui.Search", "com.music.ringtone.ui.PlayMusic",
				"com.music.ringtone.ringdroid.RingdroidSelectActivity", "com.music.ringtone.ui.Preferences" };
		int[] views = { R.id.results, R.id.FileList, R.id.FileList, R.id.Share };
		int[] radios = { R.id.radio_button4, R.id.radio_button2, R.id.radio_button3, R.id.radio_button5 };
		// Counting down from 3 makes each checked radio button move away from the current tab,
		// which starts on search_tab, and the loop ends back on search_tab.
		for (int i = 3; i >= 0; i--) {
			ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(host).getSpecByTag(tags[i]));
			assertEquals(main.getString(labels[i]), spec.getIndicatorLabel());
			Intent intent = spec.getContentAsIntent();
			assertEquals(classes[i], intent.getComponent().getClassName());
			Activity tab = Robolectric.buildActivity(Class.forName(classes[i]).asSubclass(Activity.class), intent)
					.setup().get();
			assertNotNull(classes[i], tab.findViewById(views[i]));
			// Kept so that the next assert proves back showed a new dialog rather than one left
			// over from an earlier tab.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			// True means the activity handled back itself instead of passing it on.
			assertTrue(tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(main.getString(R.string.exit_confirm),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			((RadioButton) main.findViewById(radios[i])).setChecked(true);
			assertEquals(tags[i], host.getCurrentTabTag());
		}
	}

	@Test
	public void backAsksToQuitAndExitCleansTheTemporaryFiles() throws Exception {
		MainTabActivity main = launch();
		File downloads = new File(Environment.getExternalStorageDirectory(), "My Downloads");
		downloads.mkdirs();
		// Two pairs of files: a .wav.dat beside its .wav in My Downloads, and a playing buffer
		// beside an unrelated .dat in the cache. The asserts below expect only the first file of
		// each pair to be deleted.
		File partial = touch(new File(downloads, "Queen - Love.wav.dat"));
		File song = touch(new File(downloads, "Queen - Love.wav"));
		File buffer = touch(new File(main.getCacheDir(), "playing0MediaFile.dat"));
		File other = touch(new File(main.getCacheDir(), "other.dat"));

		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.exit_confirm), shadowOf(dialog).getMessage().toString());
		assertEquals("Minimize", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		// The neutral button is the one labelled Exit, as asserted above.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The files are checked only after the main looper has run what the click posted.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(partial.exists());
		assertFalse(buffer.exists());
		assertTrue(song.exists());
		assertTrue(other.exists());
		assertTrue(main.isFinishing());
	}

	/**
	 * Makes the parent folders first; createNewFile returns false for an existing file, so the
	 * assert requires every touched file to be new.
	 */
	public static File touch(File file) throws Exception {
		file.getParentFile().mkdirs();
		assertTrue(file.createNewFile());
		return file;
	}
}
