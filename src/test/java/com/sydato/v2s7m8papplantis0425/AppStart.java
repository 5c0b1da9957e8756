/*
 * Drives the app through a list of actions and prints what each screen shows. start launches the
 * main activity, prints its tabs and opens the first, then runs act, settle and show for each
 * action, in that order. The fields carry state from one action to the next. screen is the
 * activity that the next action works on. search holds the first tab's activity, which is built
 * once and then reused. playDialogRequest holds the request that tap saw, so that press can hand
 * PlayDialog's result back to search.
 */
package com.sydato.v2s7m8papplantis0425;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.music.ringtone.ui.PlayDialog;
import com.music.ringtone.ui.Search;

import musicsite.MusicSiteRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, not a test: MainTabActivity from the launcher intent on Robolectric, with the
 * stand-in music site running. The actions in -Dactions, split by ';', are done as a user would,
 * and the screen is printed after each: tab N, search WORDS, more, tap N, press LABEL, back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Rule
	public MusicSiteRule siteRule = new MusicSiteRule();

	/**
	 * Entry N-1 of TAGS and of RADIOS describe the same tab N, so the two arrays must stay in the
	 * same order; tab 1 is the search tab.
	 */
	private static final String[] TAGS = { "search_tab", "message_tab", "userinfo_tab", "more_tab" };
	private static final int[] RADIOS = { R.id.radio_button4, R.id.radio_button2, R.id.radio_button3,
			R.id.radio_button5 };

	private MainTabActivity main;
	private Search search;
	/**
	 * Changes on tab, on a tap that starts PlayDialog, and back to search when a pressed button
	 * finishes that dialog.
	 */
	private Activity screen;
	/**
	 * Overwritten by every tap, and null when the tap started nothing for a result; press only
	 * routes a result back while it is non-null.
	 */
	private ShadowActivity.IntentForResult playDialogRequest;

	@Test
	public void start() throws Exception {
		// the host's part: Robolectric's MediaPlayer plays what it is told about
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
		// Goes through the manifest's launcher intent, so a change of launcher activity shows up
		// here.
		main = MainTabActivityTest.launch();
		System.out.println(main.getString(R.string.app_name) + " started; music site at " + siteRule.site.getUrl());
		for (int i = 0; i < TAGS.length; i++) {
			ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(TAGS[i]));
			System.out.println("  tab " + (i + 1) + ": " + spec.getIndicatorLabel() + " ("
					+ spec.getContentAsIntent().getComponent().getShortClassName() + ")");
		}
		// Opening tab 1 first sets search before any action runs; tap and press call
		// shadowOf(search), which needs it.
		tab(1);
		// An unset property gives one blank entry, and a doubled or trailing ';' gives more;
		// isBlank skips all of them, e.g. "search queen;;tap 2;" runs two actions.
		for (String action : System.getProperty("actions", "").split(";")) {
			if (!action.isBlank()) {
				System.out.println("\n> " + action.strip());
				// A limit of 2 keeps the rest of the line as one argument, so "search we will
				// rock" searches for "we will rock".
				act(action.strip().split(" ", 2));
				settle();
				show();
			}
		}
	}

	private void act(String[] action) throws Exception {
		// One-word actions get an empty argument; "tab" or "tap" with no number then throws
		// NumberFormatException from parseInt, which ends the run.
		String argument = action.length > 1 ? action[1] : "";
		switch (action[0]) {
			case "tab":
				tab(Integer.parseInt(argument));
				break;
			case "search":
				// Switches to tab 1 first, so that screen and search both point at the Search
				// activity before the text is typed.
				tab(1);
				((EditText) search.findViewById(R.id.search_text)).setText(argument);
				search.findViewById(R.id.search).performClick();
				break;
			case "more":
				tab(1);
				// Taps the last adapter row, e.g. with 11 rows tap(11) clicks position 10.
				tap(list(search).getAdapter().getCount());
				break;
			case "tap":
				tap(Integer.parseInt(argument));
				break;
			case "press":
				press(argument);
				break;
			case "back":
				// Only a key-down event is sent, straight to the current screen's onKeyDown.
				screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				break;
			default:
				System.out.println("unknown action; use tab N, search WORDS, more, tap N, press LABEL, back");
		}
	}

	/**
	 * number must be 1 to 4, or the array index throws. Checking the radio button switches the
	 * host's tab. The content activity is built here from that tab spec's intent.
	 */
	private void tab(int number) throws Exception {
		((RadioButton) main.findViewById(RADIOS[number - 1])).setChecked(true);
		Intent intent = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(TAGS[number - 1])).getContentAsIntent();
		// Reusing search keeps its results across tab switches, while the other tabs are built
		// fresh each time.
		if (number == 1 && search != null) {
			screen = search;
			return;
		}
		screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		if (number == 1) {
			search = (Search) screen;
		}
	}

	private void tap(int row) {
		ListView list = list(screen);
		if (list == null) {
			System.out.println("no list here");
			return;
		}
		// row is 1-based, as show numbers the rows, and row-1 serves as both position and id; a
		// row past the adapter's count fails in getView.
		list.performItemClick(list.getAdapter().getView(row - 1, null, list), row - 1, row - 1);
		// Reads from search's shadow whatever the current screen is, and taking the entry removes
		// it, so a stale request is not seen twice.
		playDialogRequest = shadowOf(search).getNextStartedActivityForResult();
		if (playDialogRequest != null) {
			screen = Robolectric.buildActivity(PlayDialog.class, playDialogRequest.intent).setup().get();
		}
	}

	private void press(String label) {
		// Only the latest dialog is tried, and its buttons in positive, neutral, negative order;
		// labels are compared after strip.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL,
					AlertDialog.BUTTON_NEGATIVE }) {
				Button button = dialog.getButton(which);
				if (button != null && button.getText().toString().strip().equals(label)) {
					button.performClick();
					return;
				}
			}
		}
		// With no matching dialog button, the current screen's view tree is searched instead.
		Button button = find(screen.getWindow().getDecorView(), label);
		if (button == null) {
			System.out.println("no button " + label);
			return;
		}
		button.performClick();
		// When the press finishes PlayDialog, its result code and intent are delivered to search
		// through the saved request, and search becomes the screen again.
		if (screen.isFinishing() && screen != search && playDialogRequest != null) {
			shadowOf(search).receiveResult(playDialogRequest.intent, shadowOf(screen).getResultCode(),
					shadowOf(screen).getResultIntent());
			screen = search;
		}
	}

	/**
	 * Depth-first in child order, returning the first match; ListView subtrees are skipped, so a
	 * button inside a list row is never found.
	 */
	private static Button find(View view, String label) {
		if (view instanceof Button && ((Button) view).getText().toString().strip().equals(label)) {
			return (Button) view;
		}
		if (view instanceof ViewGroup && !(view instanceof ListView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Lets the app's own threads (search, streaming, download) finish their work. */
	private static void settle() throws InterruptedException {
		// Always waits about 2 seconds (100 rounds of 20 ms) whether or not the work ends sooner,
		// and idles the main looper each round so results posted by other threads run.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Search screens have results and the other lists have FileList; null if neither exists, and a
	 * non-ListView under those ids would throw on the cast.
	 */
	private static ListView list(Activity activity) {
		View list = activity.findViewById(R.id.results);
		return (ListView) (list != null ? list : activity.findViewById(R.id.FileList));
	}

	private void show() {
		System.out.println("[" + screen.getClass().getSimpleName() + "] " + screen.getTitle()
				+ (screen.isFinishing() ? " (finished)" : ""));
		print(screen.getWindow().getDecorView(), "  ");
		// Taking the next started intent removes it, so each start is printed once.
		Intent started = shadowOf(screen).getNextStartedActivity();
		if (started != null) {
			System.out.println("  started: " + started);
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			// The reset keeps the same toast from being printed again after later actions.
			ShadowToast.reset();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
			print(dialog.getWindow().getDecorView(), "    ");
		}
	}

	private static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// The order of the checks matters: ListView before ViewGroup and Button before TextView,
		// because each is a subclass of the later type.
		if (view instanceof ListView) {
			ListAdapter adapter = ((ListView) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				StringBuilder row = new StringBuilder();
				text(adapter.getView(i, null, (ListView) view), row);
				// Rows are numbered from 1, matching the N that tap takes.
				System.out.println(indent + (i + 1) + ":" + row);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		} else if (view instanceof Button) {
			System.out.println(indent + "[" + ((Button) view).getText().toString().strip()
					+ (view.isEnabled() ? "" : ", disabled") + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
	}

	/**
	 * Appends every TextView's stripped text in the row, each after a space, e.g. a row with title
	 * and artist gives " Love Queen".
	 */
	private static void text(View view, StringBuilder row) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text(((ViewGroup) view).getChildAt(i), row);
			}
		} else if (view instanceof TextView) {
			row.append(' ').append(((TextView) view).getText().toString().strip());
		}
	}
}
