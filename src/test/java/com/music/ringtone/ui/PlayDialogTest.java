/*
 * Runs PlayDialog against a local music site from MusicSiteRule. It covers streaming a preview
 * into the cache, downloading into "My Downloads" through Search, and the error paths: no links, a
 * missing file, a cancelled download and a repeated one. Robolectric's MediaPlayer is told each
 * source lasts 8000 ms, so playback can start on any data.
 */
package com.music.ringtone.ui;

import static musicsite.MusicSiteRule.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.SeekBar;

import com.sydato.v2s7m8papplantis0425.R;

import musicsite.MusicSiteRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PlayDialogTest {
	@Rule
	public MusicSiteRule siteRule = new MusicSiteRule();

	private final File downloads = new File(Environment.getExternalStorageDirectory(), "My Downloads");
	/**
	 * The expected download name is artist, " - ", title, then the extension from the url.
	 */
	private final File song = new File(downloads, "Elvis Presley - Love Me Tender.wav");
	private Search search;

	@Before
	public void startSearch() {
		// the host's part: Robolectric's MediaPlayer plays what it is told about
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
		// Search is both what starts PlayDialog and what receives its download result.
		search = Robolectric.buildActivity(Search.class).setup().get();
	}

	/** PlayDialog, started with the extras that Search gives it. */
	private PlayDialog playDialog(String... urls) {
		Intent intent = new Intent(search, PlayDialog.class);
		intent.putExtra(ISearch.TITLE, "Love Me Tender");
		intent.putExtra(ISearch.ARTIST, "Elvis Presley");
		intent.putStringArrayListExtra(ISearch.URL_LIST, new ArrayList<String>(Arrays.asList(urls)));
		// Carries the same title, artist and url-list extras that Search puts on the intent when a
		// row is tapped.
		return Robolectric.buildActivity(PlayDialog.class, intent).setup().get();
	}

	/** Download in PlayDialog, its result handed back to Search. */
	private void download(String url) {
		PlayDialog dialog = playDialog(url);
		// The download button only ends the dialog with RESULT_OK; the download runs once Search
		// gets that result.
		dialog.findViewById(R.id.button_download).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		// Hands the result to Search with the DOWNLOAD_TASK request code, as the system would when
		// the dialog closes.
		search.onActivityResult(ISearch.DOWNLOAD_TASK, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
	}

	private String[] cacheBuffers() {
		// Matches the streaming buffers: downloadingMediaFile.dat and each playingNMediaFile.dat
		// copy.
		return search.getCacheDir().list((dir, name) -> name.endsWith("MediaFile.dat"));
	}

	@Test
	public void previewStreamsPlaysPausesAndCleansUp() throws Exception {
		PlayDialog dialog = playDialog(siteRule.site.getUrl() + "/audio/2/tone.wav");
		Button play = (Button) dialog.findViewById(R.id.button_play);
		play.performClick();
		// The button stays disabled until the streamer has buffered enough to start a player.
		assertFalse(play.isEnabled());
		waitUntil(() -> play.isEnabled());
		// A secondary progress of 100 means every byte of the server's stated length has arrived.
		assertEquals(100, ((SeekBar) dialog.findViewById(R.id.progress_bar)).getSecondaryProgress());
		File tone = new File("stubs/musicsite/tone.wav");
		assertEquals(tone.length(), new File(search.getCacheDir(), "downloadingMediaFile.dat").length());
		// Two buffers remain: the file being written and the one copy now playing, because each
		// new copy deletes the one before.
		assertEquals(2, cacheBuffers().length);

		play.performClick();
		// Each click toggles the label between Play and Stop, which are padded with ideographic
		// spaces.
		assertEquals("\u3000Play\u3000", play.getText().toString());
		play.performClick();
		assertEquals("\u3000Stop\u3000", play.getText().toString());

		dialog.findViewById(R.id.button_cancel).performClick();
		assertTrue(dialog.isFinishing());
		// Cancelling finishes the dialog and deletes every buffer in the cache.
		assertEquals(0, cacheBuffers().length);
	}

	@Test
	public void downloadLandsInMyDownloads() throws Exception {
		download(siteRule.site.getUrl() + "/audio/2/tone.wav");
		waitUntil(() -> song.exists());
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Elvis Presley - Love Me Tender.wav file has been downloaded in the folder "
				+ downloads.getPath(), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(Files.readAllBytes(new File("stubs/musicsite/tone.wav").toPath()),
				Files.readAllBytes(song.toPath()));
	}

	@Test
	public void previewAndDownloadErrorPaths() throws Exception {
		PlayDialog empty = playDialog();
		// With no links the dialog reports a broken link and closes at once.
		assertEquals("This link appears broken. Please try another link.", ShadowToast.getTextOfLatestToast());
		assertTrue(empty.isFinishing());

		download(siteRule.site.getUrl() + "/audio/99/none.wav");
		// A url the site does not serve ends in the timed-out toast, and no song file is left
		// behind.
		waitUntil(() -> ShadowToast.getTextOfLatestToast().contains("timed out"));
		assertEquals("Elvis Presley - Love Me Tender's download connection timed out. Please try another link.",
				ShadowToast.getTextOfLatestToast());
		assertFalse(song.exists());

		PausedExecutorService background = new PausedExecutorService();
		// Holds background tasks in a paused executor, so the dialog can be answered before the
		// download work runs.
		ShadowPausedAsyncTask.overrideExecutor(background);
		download(siteRule.site.getUrl() + "/audio/2/tone.wav");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The negative button is pressed first, then the main looper, the held tasks and the
		// looper again are run in that order; the folder must stay empty.
		shadowOf(Looper.getMainLooper()).idle();
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, downloads.list().length);
		// Puts the usual executor back for the downloads that follow.
		ShadowPausedAsyncTask.overrideExecutor(null);

		download(siteRule.site.getUrl() + "/audio/2/tone.wav");
		waitUntil(() -> song.exists());
		download(siteRule.site.getUrl() + "/audio/2/tone.wav");
		// A second download of the same song is saved under the same name with today's date in
		// brackets in front, so both files stay.
		File dated = new File(downloads, "(" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ")" + song.getName());
		waitUntil(() -> dated.exists());
		assertEquals(2, downloads.list().length);
	}
}
