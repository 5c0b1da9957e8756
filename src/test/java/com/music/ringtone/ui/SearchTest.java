/*
 * Drives Search against the local music site. It covers a first page of results, loading more rows
 * through the footer, opening a song in PlayDialog, and the error paths: an empty keyword, no
 * results, a broken link and no network.
 */
package com.music.ringtone.ui;

import static musicsite.MusicSiteRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydato.v2s7m8papplantis0425.R;

import musicsite.MusicSiteRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Rule
	public MusicSiteRule siteRule = new MusicSiteRule();

	private Search search;
	private ListView results;
	private Button searchButton;

	@Before
	public void startSearch() {
		search = Robolectric.buildActivity(Search.class).setup().get();
		results = (ListView) search.findViewById(R.id.results);
		searchButton = (Button) search.findViewById(R.id.search);
	}

	private void search(String keyword) throws InterruptedException {
		((EditText) search.findViewById(R.id.search_text)).setText(keyword);
		searchButton.performClick();
		// The search button is enabled again when a search ends, so its state is the signal to go
		// on.
		waitUntil(() -> searchButton.isEnabled());
	}

	/** The rows shown, without the footer. */
	private int rows() {
		// The adapter always holds one extra footer row, "Load more items...", which is not a
		// song.
		return results.getAdapter().getCount() - 1;
	}

	private String text(int row, int id) {
		View view = results.getAdapter().getView(row, null, results);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void tap(int row) {
		results.performItemClick(results.getAdapter().getView(row, null, results), row, row);
	}

	@Test
	public void searchPagesAndOpensASong() throws Exception {
		search("LOVE");
		// The first page fills 10 song rows, with the footer at position 10.
		assertEquals(10, rows());
		assertEquals(" 1. Endless Love", text(0, R.id.title));
		assertEquals("0.1M  ", text(0, R.id.size));
		assertEquals("Diana Ross", text(0, R.id.artist));
		assertEquals("Endless Love", text(0, R.id.album));
		assertEquals("Load more items...", text(10, R.id.loadMore));

		// Tapping the footer asks for the next page; this keyword has two more songs, so the count
		// becomes 12.
		tap(10);
		waitUntil(() -> rows() == 12);
		// Numbering goes on from the first page, so the new rows are 11 and 12.
		assertEquals(" 11. Love Will Tear Us Apart", text(10, R.id.title));
		assertEquals(" 12. Somebody to Love", text(11, R.id.title));

		tap(1);
		// Tapping a song reads its link page and starts PlayDialog for a result, with the song's
		// download addresses in the url list.
		Intent intent = shadowOf(search).getNextStartedActivityForResult().intent;
		assertEquals(PlayDialog.class.getName(), intent.getComponent().getClassName());
		assertEquals("Love Me Tender", intent.getStringExtra(ISearch.TITLE));
		assertEquals("Elvis Presley", intent.getStringExtra(ISearch.ARTIST));
		assertEquals(Arrays.asList(siteRule.site.getUrl() + "/audio/2/tone.wav"),
				intent.getStringArrayListExtra(ISearch.URL_LIST));
	}

	@Test
	public void searchErrorPaths() throws Exception {
		searchButton.performClick();
		// With no keyword, only a toast appears and nothing is searched.
		assertEquals("Please input search keyword.", ShadowToast.getTextOfLatestToast());

		search("xyz");
		// No results still leaves the footer, which rows() does not count.
		assertEquals(0, rows());

		search("demo");
		assertEquals(1, rows());
		tap(0);
		// A song whose link page gives no addresses shows a toast and starts nothing.
		assertEquals("This link appears to be broken", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());

		ConnectivityManager cm = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			// Marks every network disconnected, so the next search has to fail before it asks the
			// site.
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		((EditText) search.findViewById(R.id.search_text)).setText("love");
		searchButton.performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can't connect to nectwork."));
		// The failed search leaves the earlier row in place and the button usable.
		assertEquals(1, rows());
		assertTrue(searchButton.isEnabled());
	}
}
