/*
 * Downloads one song over HTTP in the background into a folder under external storage while a
 * horizontal progress dialog shows how far it has got. onPreExecute builds the dialog.
 * doInBackground writes the body to a temporary name ending in ".dat" and returns that name with a
 * status flag, "0" for success and "1" for failure. onProgressUpdate adds each chunk size to the
 * bar. onPostExecute renames the file to its final name on success, or deletes it after a cancel,
 * and then closes the dialog. The UI callbacks and the background read share the isCanceledTask
 * flag and mProgressDialog, which closeDialog can set to null.
 */
package com.fu.music.help;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fu.music.download.util.AccessUtils;
import com.fu.music.download.util.Constants;
import com.fu.music.download.util.MusicUtil;
import com.sydato.v2s7m8papplantis0425.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadTask extends AsyncTask<String, Integer, String[]> {
	
	public static final String LOG_TAG  = "DownloadTask";
	
	public static final String SUFFIX_DAT = ".dat";
	public static final String DOWNLOAD_FOLDER = "/My Downloads";
	private boolean isCanceledTask = false;
	private Context mActivity;
	private String songTitle = "";
	private String downloadPath = "";
	private ProgressDialog mProgressDialog;

	public DownloadTask(Context activity, String songTitle) {
		mActivity = activity;
		this.songTitle = songTitle;
		// The folder is fixed at construction as the external storage root plus "/My Downloads";
		// onPostExecute and moveFile rebuild file paths from it.
		this.downloadPath = Environment.getExternalStorageDirectory().getPath() + DOWNLOAD_FOLDER;
	}
	
	@Override
	protected void onPreExecute() {
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setIcon(R.drawable.ic_song);
		mProgressDialog.setMessage(songTitle +
				"\nis downloading...\n\n" +
				"Save Path:" + downloadPath);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // This maximum is only a placeholder until doInBackground learns the response length.
        mProgressDialog.setMax(1);
        // The back key cannot cancel the dialog, so the listener below runs only when the dialog
        // is cancelled some other way, and it then cancels the task.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				DownloadTask.this.cancel(true);
				
			}
		});
        // The Cancel button sets the flag and calls onCancelled, which closes the dialog;
        // onPostExecute later reads the flag to delete the partial file and skip the failure
        // message.
        mProgressDialog.setButton( ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(mActivity, songTitle+"'s download canceled.", Toast.LENGTH_LONG).show();
				isCanceledTask = true;
				onCancelled();
			}
		});
        // Hide only closes the dialog; the download goes on, and later progress updates are
        // skipped because the field is then null.
        mProgressDialog.setButton( ProgressDialog.BUTTON_POSITIVE, "Hide", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				closeDialog();
			}
		});
        mProgressDialog.show();
	}

	@Override
	protected String[] doInBackground(String... params) {
		// Slot 0 holds the temporary file name and slot 1 holds "0" or "1"; a non-200 response
		// leaves slot 0 null.
		String[] retArr = new String[2];
		String url =params[0];
		String paramFileName = params[1];
		InputStream inputStream = null;
		BufferedInputStream bufferedInputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		HttpClient httpClient= new DefaultHttpClient();
		try {
            URI uri = new URI(url);
            String uriPathFn = new File(uri.getPath()).getName();
            String ext = ".mp3";
            if (uriPathFn.lastIndexOf(".") != -1) {
            	ext = uriPathFn.substring(uriPathFn.lastIndexOf("."));
            }
            // Characters that are invalid in file names are stripped: title "AC/DC: Hit" with
            // ".m4a" gives "AC/DC: Hit.m4a.dat" and then "ACDC Hit.m4a.dat".
            paramFileName = (paramFileName + ext + SUFFIX_DAT).replaceAll("[\\\\/:*?\"<>|]", "");
            HttpGet httpGet = new HttpGet(uri);
            // 15000 ms limit for opening the connection, and for each wait on its data.
            httpClient.getParams().setParameter("http.connection.timeout", 15000);
            httpClient.getParams().setParameter("http.socket.timeout", 15000);
            httpClient.getParams().setParameter("http.useragent", AccessUtils.getRandomUserAgent());
            HttpResponse response = httpClient.execute(httpGet);
            int responseCode = response.getStatusLine().getStatusCode();
            if (responseCode == HttpStatus.SC_OK) {
            	if (response != null && response.getEntity() != null) {
            		// the dialog may already have been hidden by the user
            		ProgressDialog dialog = mProgressDialog;
            		if (dialog != null) {
            			// The entity's byte count becomes the bar's maximum, so the summed chunk
            			// sizes fill the bar as the copy proceeds.
            			dialog.setMax((int) response.getEntity().getContentLength());
            		}
            		String dir = this.downloadPath;
            		// mkdir creates only the last folder level.
            		new File(dir).mkdir();
            		File file = new File(dir, paramFileName);
            		if (file.exists()) {
            			file.delete(); //쌓여있는 파일 삭제하고 다시 새로 파일 생성
            			file = new File(dir, paramFileName);
            		}
            		file.deleteOnExit();
            		
            		// The name is recorded before copying so that onPostExecute can find the
            		// partial file if the copy is cut short.
            		retArr[0] = paramFileName;
            		inputStream = response.getEntity().getContent();
            		int bufferSize = 1024 * 10;
            		bufferedInputStream = new BufferedInputStream(inputStream, bufferSize);
            		bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file, false), bufferSize);
            		byte[] buffer = new byte[bufferSize];
            		int byteCnt = 0;
            		// Each chunk's byte count is published, and onProgressUpdate adds it to the
            		// bar: chunks of 10240, 10240 and 3000 leave it at 23480.
            		while (true) {
            			if (-1 == (byteCnt = bufferedInputStream.read(buffer))) {
            				break;
            			}
            			bufferedOutputStream.write(buffer, 0, byteCnt);
        				publishProgress(byteCnt);
            		}
            		// Success is marked only after the loop reaches the end of the stream; an
            		// exception during the copy leaves "1".
            		retArr[1] = "0";
            	} else {
            		// A 200 response with no entity counts as a failure but still reports the
            		// name.
            		retArr[0] = paramFileName;
            		retArr[1] = "1";
            	}
            } else {
            	retArr[1] = "1";
            }
        } catch (URISyntaxException e) {
        	// Each failure type is reported to FlurryAgent under its own tag, and the status is
        	// set to "1".
        	FlurryAgent.onError (LOG_TAG+"#URISyntaxException", e.getMessage(), LOG_TAG);
        	retArr[1] = "1";
        }  catch (ClientProtocolException e) {
        	FlurryAgent.onError (LOG_TAG+"#ClientProtocolException", e.getMessage(), LOG_TAG);
        	retArr[1] = "1";
        }  catch (IOException e) {
        	FlurryAgent.onError (LOG_TAG+"#IOException", e.getMessage(), LOG_TAG);
        	retArr[1] = "1";
        } catch (Exception e) {
        	FlurryAgent.onError (LOG_TAG+"#Exception", e.getMessage(), LOG_TAG);
        	retArr[1] = "1";
        } finally {
            try {
            	if (bufferedOutputStream != null) {
            		// Flush before close so the last buffered bytes reach the file before the
            		// result is read; the file is closed even when that fails.
            		try {
            			bufferedOutputStream.flush();
            		} finally {
            			bufferedOutputStream.close();
            		}
            	}
                if (bufferedInputStream != null) {
                	bufferedInputStream.close();
                }
                if (inputStream != null) {
                	inputStream.close();
                }
            } catch (Exception e) {
            	FlurryAgent.onError (LOG_TAG+"finally #Exception", e.getMessage(), LOG_TAG);
            	// the last bytes may not have reached the file
            	retArr[1] = "1";
            } finally {
            	// closes the connection, whether or not its response was read
            	httpClient.getConnectionManager().shutdown();
            }
        }
        return retArr;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.setProgress(mProgressDialog.getProgress()+progress[0]);
		}
	}

	@Override
	protected void onPostExecute(String[] retArr) {
		try {
			String msg = "";
			if (retArr == null) {
				if (!isCanceledTask) {
					msg = songTitle+"'s download connection timed out. Please try another link.";
					Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
				}
			} else {
				// The message starts from the final file name, for example "ACDC Hit.m4a";
				// nullToStr covers a null name from a non-200 response.
				msg = MusicUtil.nullToStr(retArr[0]).replace(SUFFIX_DAT, "");
				if (isCanceledTask || ! "0".equals(MusicUtil.nullToStr(retArr[1]))) {
					if (!isCanceledTask) {
						msg = songTitle+"'s download connection timed out. Please try another link.";
						Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
					}
					// The partial file is deleted only on a cancel; a failed download that was not
					// cancelled keeps its ".dat" file.
					if (isCancelled() || isCanceledTask) {
						File file = new File(downloadPath+"/"+retArr[0]);
	            		if (file.exists()) {
	            			file.delete();
	            		}
					}
				} else {
					// On success the ".dat" suffix is dropped by renaming through moveFile.
					moveFile(retArr[0], retArr[0].replace(SUFFIX_DAT, ""));
					msg = msg+" file has been downloaded in the folder "+downloadPath;
					Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
	    		}
            }
		} catch (Exception e) {
			try {
			Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_LONG).show();
			} catch (Exception e1) {}
			FlurryAgent.onError (LOG_TAG+"#Exception", e.getMessage(), LOG_TAG);
		} finally {
			// The dialog is closed whatever the outcome, including after an exception while
			// showing a message.
			closeDialog();
		}
	}
	
	/**
	 * Returns false only when the temporary file is missing. A name that is already taken gets a
	 * "(yyyy-MM-dd)" prefix; if that dated name is taken too, the existing file is deleted and the
	 * dated name, minus matches of Constants.FILE_NAME_PATTERN, is used instead.
	 */
	protected boolean moveFile (String orgFileName, String destFileName) {
		boolean result = false;
		File dataFile = new File(downloadPath+"/"+orgFileName);
		if (!dataFile.exists()) {
			return result;
		}
		File destFile = new File(downloadPath, destFileName);
		if (destFile.exists()) {
			//YYYY-MM-DD
			destFileName = "("+getSysDate()+")"+destFileName;
			destFile = new File(downloadPath, destFileName);
			if (destFile.exists()) {
				destFile.delete();
				destFile = new File(downloadPath, destFileName.replaceAll(Constants.FILE_NAME_PATTERN, ""));
			}
		}
		dataFile.renameTo(destFile);
		dataFile.delete();
		result = true;
		
		return result;
	}

	private String getSysDate() {
		// A new formatter is built on each call and uses the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
		Date currentTime = new Date();
		return formatter.format(currentTime);
	}

	/**
	 * This runs after the framework's cancel(true) and also when the Cancel button calls it
	 * directly; both paths set the flag.
	 */
	protected void onCancelled() {
		isCanceledTask = true;
		closeDialog();
		super.onCancelled();
	}

	/**
	 * The field is set to null only if the dialog was showing, so a later Hide or Cancel finds
	 * nothing to dismiss and progress updates stop touching it.
	 */
	protected void closeDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	}
}
