/*
 * Opens each tab's activity straight from the intent its tab spec holds. My Music lists downloads,
 * plays a tapped one and stops it on a second tap. The ringtone tab makes a file the default
 * ringtone. More shares the app, shows the version message and quits after confirmation. A missing
 * folder, or one that holds only .dat files, lists nothing.
 */
package com.music.ringtone.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.sydato.v2s7m8papplantis0425.MainTabActivityTest;
import com.sydato.v2s7m8papplantis0425.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	/**
	 * The folder both list screens read, under external storage.
	 */
	private final File downloads = new File(Environment.getExternalStorageDirectory(), "My Downloads");

	@Before
	public void mediaInfo() {
		// the host's part: Robolectric's MediaPlayer plays what it is told about
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
	}

	/** The activity of the tab, started from the intent the tab holds. */
	private Activity tab(String tag) throws Exception {
		// Launches the main tab screen, takes the intent of the tab with this tag and builds that
		// intent's activity class with it.
		Intent intent = shadowOf(shadowOf(MainTabActivityTest.launch().getTabHost()).getSpecByTag(tag))
				.getContentAsIntent();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	private void downloaded(String... names) throws Exception {
		for (String name : names) {
			// Creates each named file in the download folder.
			MainTabActivityTest.touch(new File(downloads, name));
		}
	}

	private static ListView files(Activity activity) {
		return (ListView) activity.findViewById(R.id.FileList);
	}

	private static void tap(ListView list, int row) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	private static MediaPlayer player(Activity activity) throws Exception {
		// The player is private, so reflection reads BaseMusicFile's field to see what a tap did.
		Field field = BaseMusicFile.class.getDeclaredField("mediaPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(activity);
	}

	@Test
	public void myMusicPlaysAndStopsADownloadedSong() throws Exception {
		// The .dat name is hidden and the rest are sorted, so "Bee Gees - Love.wav" is row 0 and
		// "Queen - Love.wav" is row 1.
		downloaded("Queen - Love.wav", "Bee Gees - Love.wav", "Cure - Love.wav.dat");
		Activity myMusic = tab("message_tab");
		ListView list = files(myMusic);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Queen - Love.wav", list.getAdapter().getItem(1));
		tap(list, 1);
		assertTrue(player(myMusic).isPlaying());
		assertEquals(DataSource.toDataSource(new File(downloads, "Queen - Love.wav").getAbsolutePath()),
				shadowOf(player(myMusic)).getDataSource());
		tap(list, 1);
		// A second tap on the playing name releases the player and leaves the field null.
		assertNull(player(myMusic));
	}

	@Test
	public void ringtoneTabMakesASongTheDefaultRingtone() throws Exception {
		// Three known bytes, so the ringtone entry can be shown to hold the file's content.
		Files.write(MainTabActivityTest.touch(new File(downloads, "Queen - Love.wav")).toPath(), new byte[] { 1, 2, 3 });
		Activity ringtone = tab("userinfo_tab");
		tap(files(ringtone), 0);
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(ringtone, RingtoneManager.TYPE_RINGTONE);
		assertEquals("content", uri.getScheme());
		// The ringtone is a content uri, and reading it back gives the same three bytes.
		assertArrayEquals(new byte[] { 1, 2, 3 }, ringtone.getContentResolver().openInputStream(uri).readAllBytes());
		assertEquals(ringtone.getString(R.string.default_ringtone_success_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreSharesChecksTheVersionAndQuits() throws Exception {
		Activity more = tab("more_tab");
		more.findViewById(R.id.Share).performClick();
		Intent chooser = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The shared text ends with the app's package name.
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.endsWith(more.getPackageName()));

		more.findViewById(R.id.Info).performClick();
		assertEquals(more.getString(R.string.checkVersion),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		more.findViewById(R.id.Quit).performClick();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(more.getString(R.string.exit_confirm), shadowOf(quit).getMessage().toString());
		// The quit dialog's neutral button closes the screen once the main looper has run.
		quit.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(more.isFinishing());
	}

	@Test
	public void aMissingOrEmptyFolderListsNothing() throws Exception {
		// With no folder, list() returns null and the screen shows no rows.
		assertEquals(0, files(tab("message_tab")).getAdapter().getCount());
		downloaded("Cure - Love.wav.dat");
		// A folder holding only a .dat file also shows no rows.
		assertEquals(0, files(tab("message_tab")).getAdapter().getCount());
	}
}
