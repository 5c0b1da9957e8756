/*
 * Static helpers that the app's activities call for network checks, string handling, dialogs,
 * sharing and shutdown. No instance state is kept: each method works only on its arguments, the
 * Constants values and Android services reached through the passed Activity. The dialog builders
 * send their buttons into other helpers here; quitConfirm's Exit button leads to exitApp, which
 * stops the playback service, deletes cached .dat files and ends the process. Several methods
 * report failures through FlurryAgent.onError instead of throwing, so callers get a default result
 * such as false.
 */
package com.fu.music.download.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;
import com.sydato.v2s7m8papplantis0425.R;
import com.music.ringtone.ui.PlayMusic;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Utility Class.
 */
public class MusicUtil {

	/** Logging tag */
	private static final String LOG_TAG = MusicUtil.class.getSimpleName();

	/** Refresh limit */
	public static final int REFRESH_LIMIT_MINUTES = 2;

	/** Usd */
	private static final String USD = "USD";

	/**
	 * Null to empty str
	 * 
	 * @param src
	 * @return
	 */
	public static String nullToStr(String src) {
		// Lets callers concatenate or compare without a null check; any non-null value, including
		// an empty one, is returned unchanged.
		if (src == null) {
			return "";
		} else {
			return src;
		}
	}

	/**
	 * Restart activity.
	 * 
	 * @param activity
	 */
	public static void restartActivity(Activity activity) {
		try {
			// If the package has no launch intent this yields null, and the next line throws; the
			// catch below logs it and the restart silently does nothing.
			Intent intent = activity.getPackageManager()
					.getLaunchIntentForPackage(activity.getPackageName());
			// CLEAR_TOP reuses an existing instance of the launch activity and drops the
			// activities above it, so the restart does not stack a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("tabIdx", 1);
			activity.startActivity(intent);
		} catch (Exception e) {
			FlurryAgent.onError(LOG_TAG + "restartActivity ", e
					.getMessage(), LOG_TAG);
		}
	}

	/**
	 * Check network status if available.
	 * 
	 * @param mActivity
	 * @return True if available
	 */
	public static boolean isNetworkAvailable(Activity mActivity) {
		ConnectivityManager cm = (ConnectivityManager) mActivity
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] ni = cm.getAllNetworkInfo();
			if (ni != null) {
				for (int i = 0; i < ni.length; i++) {
					// Only CONNECTED counts; a network that is still CONNECTING or is suspended is
					// treated as unavailable, and the first connected one ends the search.
					if (ni[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Get a list by token.
	 * 
	 * @param strs
	 * @return
	 */
	public static List<String> getListByToken(String strs) {
		List<String> retList = new ArrayList<String>();
		if (strs == null) {
			return retList;
		}
		// String.split drops trailing empty pieces but keeps inner ones: "a::b:" gives ["a", "",
		// "b"], while an empty input gives one empty string, not an empty list.
		String[] codeArr = strs.split(Constants.SEPERATOR);
		for (int i = 0; i < codeArr.length; i++) {
			retList.add(codeArr[i]);
		}
		return retList;
	}

	/**
	 * Get display length of item title.
	 * 
	 * @param itemTitle
	 */
	public static int getLengthOfItemTitle(String itemTitle) {
		// A null title throws here; callers must pass a non-null string.
		char[] c = itemTitle.toCharArray();
		int retLen = 0;
		for (int i = 0; i < c.length; i++) {
			// Multi-byte character?
			if (String.valueOf(c[i]).getBytes().length != 1) {
				// Counts as 2
				retLen += 2;
			} else {
				// One byte in the default charset (UTF-8 on Android) means plain ASCII, so it
				// counts as one column; "aé" gives 1 + 2 = 3.
				retLen++;
			}
		}
		return retLen;

	}

	/**
	 * Get Admaker url.
	 * 
	 * @return
	 */
	public static String getRandomAdmakerUrl() {
		String[] arr = Constants.ADMAKER_URL;
		int count = arr.length;
		Random rand = new Random();
		// nextInt(count) returns 0 to count-1, so with the two ADMAKER_URL entries each is picked
		// with equal odds; an empty array would throw.
		int randInt = rand.nextInt(count);
		return arr[randInt];
	}

	/**
	 * Verify if Internet connection is available.
	 * 
	 * @param strURL
	 * @return
	 */
	public static boolean checkInternetConnection(String strURL) {
		boolean isInternetAvailable = false;
		try {
			URL url = new URL(strURL);
			HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
			// A random User-Agent from AccessUtils is sent with the request, presumably so the
			// probe is not tied to a single client string.
			urlc.setRequestMethod("GET");
			urlc
					.setRequestProperty("User-Agent", AccessUtils
							.getRandomUserAgent());
			// No output, as setDoOutput(true) makes HttpURLConnection switch a GET to POST on many
			// implementations.
			urlc.setDoOutput(false);
			urlc.setDoInput(true);
			int timeoutConstant = 5000;
			// Both the connect and read phases get 5000 ms; a slower server counts as unreachable,
			// since the timeout exception is caught and false is returned.
			urlc.setConnectTimeout(timeoutConstant);
			urlc.setReadTimeout(timeoutConstant);
			urlc.connect();
			// Only an exact 200 counts as available; HttpURLConnection follows redirects by
			// default, so a redirect ending in 200 also passes, while 204 or any error code does
			// not.
			if (urlc.getResponseCode() == 200) {
				isInternetAvailable = true;
			}
			urlc.disconnect();
		} catch (Exception e) {
			FlurryAgent.onError("checkInternetConnection() Error", e
					.getMessage(), LOG_TAG);
		}
		return isInternetAvailable;
	}

	/**
	 * Exception to str.
	 * 
	 * @param ex
	 * @return
	 */
	public static String getExceptionDetail(Exception ex) {
		StackTraceElement[] stacks = ex.getStackTrace();
		StringBuffer sb = new StringBuffer();
		// Output is the exception's toString, a blank line, then one "  at frame" line per stack
		// element, with no causes.
		sb.append(ex).append("\n");
		for (int i = 0; i < stacks.length; i++) {
			sb.append("\n").append("  at ").append(stacks[i]);
		}
		return sb.toString();
	}

	/**
	 * Display OS specific errors.
	 * 
	 * @param errorMsg
	 */
	public static void handleError(final Activity activity, String titleMsg,
			String errorMsg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Only titleMsg is shown as the dialog text; "Exit" finishes the passed activity and
		// "Cancel" just dismisses the dialog.
		builder.setMessage(titleMsg).setIcon(R.drawable.audio);
		builder.setPositiveButton("Exit", new OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				activity.finish();
			}
		});
		builder.setNeutralButton("Cancel", new OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.create().show();
	}

	/**
	 * Check Version.
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean checkVersion(final Activity activity) {
		String app_name = activity.getText(R.string.app_name).toString();
		String exitMsgStr = activity.getText(R.string.checkVersion).toString();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(android.R.drawable.ic_menu_more).setTitle(app_name);
		builder.setMessage(exitMsgStr).setPositiveButton("Check",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent installIntent = new Intent(
									Intent.ACTION_VIEW);
							installIntent.setData(Uri
									.parse(Constants.MARKET_URL
											+ activity.getPackageName()));
							// MARKET_URL plus the package name opens the store page for this app;
							// without a store app startActivity throws and the error is logged
							// instead.
							activity.startActivity(installIntent);
						} catch (Exception e) {
							FlurryAgent.onError(LOG_TAG
									+ "#checkVersion Error", e.getMessage(),
									LOG_TAG);
						}
					}
				}).setNegativeButton("Cancel",

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
		// Always returns true once the dialog is shown; the user's choice arrives later through
		// the click listeners.
		return true;
	}

	/**
	 * Quit confirmation dialog
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean quitConfirm(final Activity activity) {
		String app_name = activity.getText(R.string.app_name).toString();
		String exitMsgStr = activity.getText(R.string.exit_confirm).toString();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.icon_menu_exit).setTitle(app_name);
		builder.setMessage(exitMsgStr).setPositiveButton("Minimize",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Launching the home screen only sends the app to the background; the
						// process and its playback service keep running.
						Intent home = new Intent(Intent.ACTION_MAIN);
						home.addCategory(Intent.CATEGORY_HOME);
						activity.startActivity(home);
					}
				});
		builder.setNeutralButton("Exit", new OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				// Exit runs the full shutdown in exitApp, which ends the process.
				exitApp(activity);
			}
		});
		builder.setNegativeButton("Cancel",

		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
		return true;
	}

	/**
	 * Exit music player
	 * 
	 * @param activity
	 */
	public static void exitApp(final Activity activity) {
		try {
			Intent playMusicIntent = new Intent(activity, PlayMusic.class);
			// The playback service is stopped first so it does not keep running, or holding the
			// cached media files, after the cleanup below.
			activity.stopService(playMusicIntent);
			
			// Only files ending in ".dat" in the external "My Downloads" folder are removed; other
			// downloads there are left in place.
			String downPath = Environment.getExternalStorageDirectory()
					.getPath() + "/My Downloads";
			File downDir = new File(downPath);
			String downsFileNames[];
			if (downDir != null) {
				downsFileNames = downDir.list();
				// list() returns null if the folder is missing or unreadable; then there is
				// nothing to delete there, and the cache cleanup still runs.
				for (int i = 0; downsFileNames != null && i < downsFileNames.length; i++) {
					if ((downsFileNames[i] == null)
							|| (!downsFileNames[i].endsWith(".dat"))) {
						continue;
					}
					File f = new File(downPath + "/" + downsFileNames[i]);
					if (f != null) {
						f.delete();
					}
				}
			}
			File firstCacheDir = activity.getCacheDir();
			String fileNames[];
			if (firstCacheDir != null) {
				fileNames = firstCacheDir.list();
				for (int i = 0; i < fileNames.length; i++) {
					// In the app's cache directory only names ending in "MediaFile.dat" are
					// deleted.
					if ((fileNames[i] == null)
							|| (!fileNames[i].endsWith("MediaFile.dat"))) {
						continue;
					}
					File f = new File(firstCacheDir + "/" + fileNames[i]);
					if (f != null) {
						f.delete();
					}
				}
			}
		} catch (Exception e) {
			FlurryAgent.onError(LOG_TAG + "exitApp#Exception", e
					.getMessage(), LOG_TAG);
		} finally {
			// The finally block runs even when cleanup throws, so the activity is always finished,
			// notifications cleared and the process killed; killProcess comes last because nothing
			// after it would run.
			try {
				activity.finish();
				NotificationManager notificationMgr = (NotificationManager) activity
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationMgr.cancelAll();
				android.os.Process.killProcess(android.os.Process.myPid());
			} catch (Exception e) {
				FlurryAgent.onError(LOG_TAG
						+ "finally exitApp#Exception", e.getMessage(),
						LOG_TAG);
			}
		}
	}

	/**
	 * Share by email.
	 * 
	 * @param activity
	 */
	public static void doShare(Activity activity) {
		String packageName = activity.getPackageName();
		String emailBody = "The app of Power Music Player Advanced provides millions of songs for you to enjoy online listening with brilliant sound quality or download for free. It's powerful search function as good as Google. Therefore I highly recommend it to you, sincerely hope you will love it. \n"
				+ Constants.MARKET_URL_LINK + packageName;
		// ACTION_SEND with the text/plain type opens a chooser of sending apps; the body ends with
		// the web store link for this package.
		Uri uri = Uri.parse("mailto:");
		Intent it = new Intent(Intent.ACTION_SEND, uri);
		String[] mailTo = { "" };
		it.putExtra(Intent.EXTRA_EMAIL, mailTo);
		it.setType("text/plain");
		it.putExtra(Intent.EXTRA_SUBJECT, Constants.APP_NAME);
		it.putExtra(Intent.EXTRA_TEXT, emailBody);
		String[] bccs = { "" };
		it.putExtra(Intent.EXTRA_CC, bccs);
		Intent intentChooser = Intent.createChooser(it, "Choose Email Client");
		activity.startActivity(intentChooser);
	}

	/**
	 * Send file by email.
	 * 
	 * @param activity
	 * @param downloadFile
	 */
	public static void sendEmail(Activity activity, File downloadFile) {
		Intent emailIntent = new Intent(
				android.content.Intent.ACTION_SEND);

		// replace takes the text as it is, so only ".mp3" itself is stripped, not e.g. "xmp3".
		emailIntent.putExtra("subject", downloadFile
				.getName().replace(".mp3", "").replace(".MP3", ""));
		emailIntent.putExtra("body", downloadFile
				.getName());
		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri
				.fromFile(downloadFile));
		// The MIME type is chosen by extension: ".gz" is gzip, ".txt" is plain text, and anything
		// else, including ".mp3", is sent as a generic binary stream.
		if (downloadFile.getName().endsWith(".gz")) {
			emailIntent.setType("application/x-gzip");
		} else if (downloadFile.getName().endsWith(".txt")) {
			emailIntent.setType("text/plain");
		} else {
			emailIntent.setType("application/octet-stream");
		}
		activity.startActivity(emailIntent);
	}

	/**
	 * Wan Wei web view.
	 */
	static class WanWeiWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Each link is loaded in the same WebView, and returning true marks the load as
			// handled so the system browser is not opened.
			view.loadUrl(url);
			return true;
		}
	}
}
