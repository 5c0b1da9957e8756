/*
 * Runs keyword music searches and shows the results page by page. The search button checks the
 * input and the network, resets both lists, sets the query on SogouMusicSearcher and starts
 * loadMoreListItems on a new thread. That thread fetches the next page, turns it into row maps
 * while appending each MusicInfo to musicList, and posts returnRes to the UI thread, which adds
 * the rows and restores the controls. Tapping the footer loads the next page the same way. Tapping
 * a row resolves its download URLs and opens PlayDialog; an OK result from it starts a
 * DownloadTask. While a load runs the search button stays disabled, and that disabled state also
 * blocks footer loads.
 */
package com.music.ringtone.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.flurry.android.FlurryAgent;
import com.fu.music.download.util.Constants;
import com.fu.music.download.util.MusicInfo;
import com.fu.music.download.util.MusicUtil;
import com.fu.music.download.util.SogouMusicSearcher;
import com.fu.music.help.DownloadTask;
import com.sydato.v2s7m8papplantis0425.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Search extends Activity implements ISearch {
	private static final String LOG_TAG = "Search";
	private ViewSwitcher switcher;
	Button searchBtn;
	EditText searchText;
	private ListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Volatile because the worker thread replaces it and returnRes reads it on the UI thread. The
	 * adapter keeps the first instance created in load, so later pages are copied into the adapter
	 * row by row, not shared.
	 */
	private volatile ArrayList<HashMap<String, Object>> lstImageItem = null;
	/**
	 * Row n of the list, counted from 0, matches musicList.get(n): getMusicItems appends in the
	 * same order the rows are added, and a new search clears both.
	 */
	private List<MusicInfo> musicList = null;
	TextView txtView = null;
	private ProgressDialog progressDialog = null;
	SogouMusicSearcher sm = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.search);
			load(savedInstanceState);
		} catch (Exception e) {
			FlurryAgent.onError("Search#onCreate Error", e.getMessage(), LOG_TAG);
			MusicUtil.restartActivity(this);
		}
	}

    public void load(Bundle savedInstanceState)
    {
		// Holds the two footer views; showNext switches to the progress footer during a load, and
		// showPrevious in returnRes switches back.
		switcher = new ViewSwitcher(this);
		sm = new SogouMusicSearcher();
		searchBtn = (Button) findViewById(R.id.search);
		searchText = (EditText) findViewById(R.id.search_text);
		// Filled by the worker thread while the UI thread reads the rows tapped.
		musicList = Collections.synchronizedList(new ArrayList<MusicInfo>());

		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Enter only hides the keyboard. Returning false leaves the default handling in
				// place, so no search starts from the keyboard.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(v.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);  
				}
				return false;
			}
		});
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		mListView = (ListView) findViewById(R.id.results);
		View footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate( R.layout.listfooter, null, false);
        View progress = View.inflate(this, R.layout.listfooter2, null);
        switcher.addView(footerView);
        switcher.addView(progress);
        // The footer is added before setAdapter, which older Android versions require.
        mListView.addFooterView(switcher);
        txtView = (TextView) findViewById(R.id.loadMore);

        // Only TITLE, SIZE, ARTIST and ALBUM are bound to views; LIST_URL and BYTE_SIZE stay in
        // the row maps without being shown.
        mAdapter = new MyAdapter(this, lstImageItem, R.layout.result_item, new String[] {TITLE, SIZE, ARTIST, ALBUM},
			new int[] { R.id.title, R.id.size, R.id.artist, R.id.album });
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				try {
					// The footer is recognised by identity; its position equals the row count, so
					// it must never reach the musicList lookup below.
					if (view == switcher) {
						// No page loaded yet, or a load still running (search button disabled), so
						// no second worker thread is started.
						if ( lstImageItem == null || lstImageItem.size() == 0 || !searchBtn.isEnabled() ) {
							return;
						}
						boolean isNetValid = MusicUtil.isNetworkAvailable(Search.this);
						if ( !isNetValid ) {
							String netErrMsg = "Can't connect to nectwork.Please check your internet connectivity.";		
							Toast.makeText(Search.this, netErrMsg, Toast.LENGTH_LONG).show();
							return;
						}
						switcher.showNext();
						searchBtn.setEnabled(false);
						Thread thread = new Thread(null, loadMoreListItems);
						thread.start();
					} else {
						// Uses the list position directly as the musicList index, which depends on
						// the order rule noted on musicList.
						MusicInfo mInfo = musicList.get(position);
				        // Resolves the download URLs on the UI thread when the row is tapped; the
				        // result is then read back through getDownloadUrl.
				        sm.setMusicDownloadUrl(mInfo);
				        ArrayList<String> urlList = mInfo.getDownloadUrl();
				        if ( urlList == null || urlList.size() == 0 ) {
							Toast.makeText(Search.this, "This link appears to be broken", Toast.LENGTH_LONG).show();
				        } else {
							Context cont;
							// When this screen is embedded in a parent activity, that parent is
							// used as the Intent's context, while the result still returns to this
							// activity.
							if ( getParent() != null ) {
								cont = getParent();
							} else {
								cont = Search.this;
							}
							Intent intent = new Intent(cont,PlayDialog.class);
							Bundle bundle = new Bundle();
							bundle.putString(ISearch.TITLE, mInfo.getTitle());
							bundle.putString(ISearch.ARTIST, mInfo.getArtist());
							bundle.putStringArrayList(ISearch.URL_LIST, urlList);

							intent.putExtras(bundle);
							startActivityForResult(intent, DOWNLOAD_TASK);
				        }
					}
				} catch (Exception e) {
					FlurryAgent.onError("Search#mListView.setOnItemClickListener Error", e.getMessage(), LOG_TAG);
					Toast.makeText(Search.this, "This link appears broken.",
							Toast.LENGTH_LONG).show();
				}
			}
			});

        searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(v.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					if ( TextUtils.isEmpty(searchText.getText()) ) {
						Toast.makeText(Search.this, "Please input search keyword.",
								Toast.LENGTH_LONG).show();
						return;
					}
					boolean isNetValid = MusicUtil.isNetworkAvailable(Search.this);
					if ( !isNetValid ) {
						String netErrMsg = "Can't connect to nectwork.Please check your internet connectivity.";		
						Toast.makeText(Search.this, netErrMsg, Toast.LENGTH_LONG).show();
						return;
					}
					// Cleared together with mAdapter below, so numbering restarts at 1 and
					// positions stay aligned.
					musicList.clear();

					switcher.showNext();
					// The blocking dialog appears only for a new search; footer loads show only
					// the switcher's progress view.
					progressDialog = ProgressDialog.show(Search.this, "","Loading...", true);
					progressDialog.setIndeterminate(true);
					searchBtn.setEnabled(false);

					sm.setQuery(searchText.getText().toString().trim());
					mAdapter.clear();
					Thread thread = new Thread(null, loadMoreListItems);
					thread.start();
				} catch (Exception e) {
					FlurryAgent.onError("Search#searchBtn.setOnClickListener Error", e.getMessage(), LOG_TAG);
					Toast.makeText(Search.this, "This link appears broken.",
							Toast.LENGTH_LONG).show();
				}
			}
		});
    }

	private Runnable loadMoreListItems = new Runnable() {
		@Override
		public void run() {
			try {
				// Reset first, so if the fetch throws, returnRes sees an empty list and adds no
				// stale rows.
				lstImageItem = new ArrayList<HashMap<String, Object>>();
				List<MusicInfo> musicInfoList = sm.getNextResultList();
				if ( musicInfoList == null ) {
					musicInfoList = new ArrayList<MusicInfo>();
				}
				// getMusicItems appends to musicList from this worker thread, which is why
				// musicList is a synchronized list.
				lstImageItem = getMusicItems(musicInfoList, sm.getCurPage());
			} catch (Exception e) {
				FlurryAgent.onError("Search#loadMoreListItems Error", e.getMessage(), LOG_TAG);
			} finally {
				// In finally, so the button and footer are restored even after a failed fetch.
				runOnUiThread(returnRes);
			}
		}
	};

	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {
			try {
				if ( lstImageItem != null && lstImageItem.size() > 0 ) {
					for (int i = 0; i < lstImageItem.size(); i++) {
						mAdapter.addItem(lstImageItem.get(i));
					}
				}
				mAdapter.notifyDataSetChanged();
				searchBtn.setEnabled(true);
				// Dismissed here and again in finally; the isShowing check makes the second call
				// do nothing.
				if ( progressDialog.isShowing() ) progressDialog.dismiss();
				switcher.showPrevious();
				
				// Once any rows exist, the footer text changes to invite loading more.
				if ( mAdapter.getCount() != 0 ) {
					txtView.setText("Load more items...");
				}
			} catch (Exception e) {
				FlurryAgent.onError("Search#returnRes Error", e.getMessage(), LOG_TAG);
			} finally {
				// Re-enabled even if an earlier step threw, since a disabled button would block
				// both new searches and footer loads.
				if ( !searchBtn.isEnabled() ) {
					searchBtn.setEnabled(true);
				}
				if ( progressDialog.isShowing() ) progressDialog.dismiss();
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ( resultCode == Activity.RESULT_OK ) {
			switch (requestCode) {
				case ISearch.DOWNLOAD_TASK: {
					Bundle bundle = data.getExtras();
					String title = bundle.getString(ISearch.TITLE);
					String artist = bundle.getString(ISearch.ARTIST);
					String firstUrl = bundle.getString(ISearch.FIRST_URL);
					// A download starts only when PlayDialog returned a non-empty FIRST_URL. For
					// example, artist "A" and title "T" give "A - T", and an empty artist gives
					// just "T".
					if ( !TextUtils.isEmpty(firstUrl) ) {
						String dispTitle = artist;
						if ( TextUtils.isEmpty(dispTitle) ) {
							dispTitle = title;
						} else {
							dispTitle += " - " + title;
						}
						DownloadTask task = new DownloadTask(this, dispTitle);
						// DownloadTask receives the URL and the display title as its two
						// parameters.
						task.execute(new String[] { firstUrl, dispTitle });
					}
					break;
				}
			}
		}
	}

	/**
	 * Numbers each row from musicList's size after the append: with 20 entries already listed, a
	 * page of two gives " 21. X" and " 22. Y".
	 */
	private ArrayList<HashMap<String, Object>> getMusicItems(List<MusicInfo> musicInfos, int page) {
		ArrayList<HashMap<String, Object>> musicItems = new ArrayList<HashMap<String, Object>>();
			for ( int i = 0; i < musicInfos.size(); i++ ) {
				MusicInfo mInfo = musicInfos.get(i);
				musicList.add(mInfo);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(TITLE, " " + musicList.size() + ". " + mInfo.getTitle() );
				map.put(SIZE, mInfo.getDisplayFileSize() + "  ");
				map.put(ARTIST, mInfo.getArtist() );
				map.put(LIST_URL, mInfo.getUrl());
				map.put(BYTE_SIZE, mInfo.getFilesize() );
				map.put(ALBUM, mInfo.getAlbum() );
				musicItems.add(map);
			}
		return musicItems;
	}

    public boolean onKeyDown(int keyCode, KeyEvent event) {    
    	if ( keyCode == KeyEvent.KEYCODE_BACK ) {
    		// Back asks for confirmation through quitConfirm instead of closing straight away.
    		return MusicUtil.quitConfirm(this);        
    	}
    	return super.onKeyDown(keyCode, event);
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

    /**
     * Keeps a reference to the same list passed to SimpleAdapter, so addItem and clear change the
     * rows that SimpleAdapter binds. The count and items are read from that list, and
     * notifyDataSetChanged must follow each change.
     */
    private class MyAdapter extends SimpleAdapter {
		private List<HashMap<String, Object>> mItems = new ArrayList<HashMap<String, Object>>();

		public MyAdapter(Context c, List<? extends Map<String, ?>> items,
				int r, String[] from, int[] to) {
			super(c, items, r, from, to);
			mItems = (List<HashMap<String, Object>>) items;
		}

		public void addItem(HashMap<String, Object> it) {
			mItems.add(it);
		}

		public void setListItems(List<HashMap<String, Object>> lit) {
			mItems = lit;
		}

		public int getCount() {
			return mItems.size();
		}

		public Object getItem(int position) {
			return mItems.get(position);
		}

		public boolean areAllItemsSelectable() {
			return false;
		}

		public void clear() {
			mItems.clear();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}
	}
    
    /**
     * Hides the keyboard from the search field's window only while an input method is active.
     */
    public void checkInputMethodActive()
    {
    	InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	if(inputManager.isActive())
    	{
    			IBinder windowToken = searchText.getWindowToken();
                inputManager.hideSoftInputFromWindow(windowToken,0);

    	}    	
    }
    
}
