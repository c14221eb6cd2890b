/*
 * Shows two swipeable lists in a ScrollLayout, recently watched monitors on screen 0 and stored
 * collections on screen 1, loading each one with an AsyncTask when its screen is reached. A long
 * press on a row turns that row's button into a delete icon and enters a delete mode kept in
 * static fields (isDelState, lastView, lastImageView, positionHigh). Touching below the rows,
 * clicking or scrolling a list, pressing back, or long-pressing the same row again leaves that
 * mode. Outside delete mode, tapping a row starts playback through TytGlobaEye. Opening and
 * closing are logged through FlowSubmittingService with the same startTime.
 */
package com.pelneren.tytraffic.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.entity.Collection;
import com.ixvelor.service.FlowSubmittingService;
import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.adapter.MyStoredAdapter;
import com.pelneren.tytraffic.adapter.RecentSeeMonitorAdapter;
import com.pelneren.tytraffic.collection.CollectionList;
import com.pelneren.tytraffic.collection.RecentMonitorCollection;
import com.pelneren.tytraffic.monitor.Monitor;
import com.pelneren.tytraffic.util.AnimaitonUtil;
import com.pelneren.tytraffic.util.Constant;
import com.pelneren.tytraffic.util.Pixel;
import com.pelneren.tytraffic.util.TispToastFactory;
import com.pelneren.tytraffic.util.UMengUtil;
import com.pelneren.tytraffic.video.TytGlobaEye;
import com.pelneren.tytraffic.view.MoveListener;
import com.pelneren.tytraffic.view.ScrollLayout;

import java.util.List;

/**
 * Implements MoveListener so the ScrollLayout can report which screen was reached through moveTo.
 */
public class MyStoredActivity extends BaseActivity implements View.OnClickListener,
		MoveListener {
	
	ListView myStoredListView;
	TextView myStored = null;
	ImageView imageBack = null;
	ImageButton mHomeButton;
	private TextView mTitleTextView;
	private ImageButton mTitleHomeImageButton;
	/**
	 * Each flag lets its list's hint toast show at most once per activity instance, whether the
	 * list is empty or not.
	 */
	private boolean isNoStoredShowAtOnce = false;
	private boolean isNoRecentShowAtOnce = false;
	private ScrollLayout mScrollView;
	private ImageView mMystoredImageView;
	private ImageView mRecentImageView;
	private TextView mMystoredTextView;
	private TextView mRecentSeeTextView;
	ListView mRecentSeeListView;
	private View main_title;
	private int titleHeight = 0;
	private int colorHeight = 0;
	private int statusHeight = 0;
	private int tabHeight = 0;
	private int myStoredItemHeight = 0;
	/**
	 * These fields are static, so delete mode and the row it points at are shared by every
	 * instance of this activity, not just the visible one.
	 */
	public static boolean isDelState = false;
	public static View lastView = null;
	public static ImageView lastImageView = null;
	public static ImageButton lastImageStored = null;
	public static Rect lastDelRect;
	/**
	 * Screen Y of the bottom of the long-pressed list's rows; touches below it cancel delete mode.
	 */
	public static float positionHigh;
	public RecentSeeMonitorAdapter recentAdapter;
	public MyStoredAdapter adapter;
	LinearLayout linearLayout;

	SharedPreferences setPreferences;

	String loginTimeString;
	/**
	 * findHight must run before a long press, because positionHigh depends on the heights its
	 * pre-draw listeners record.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mystored_and_recent_list);
		Log.i("TYTRAFFIC", "MyStoredActivity  onCreate");
		findHight();
		findView();
		InitTitle();

		// Only the recent list is loaded here; the stored list loads when moveTo reports screen 1.
		new SelectRcentInfoTask().execute();

		setPreferences = getSharedPreferences("client", MODE_PRIVATE);
		loginTimeString = setPreferences.getString("loginTime", "");

		// Used both as the start and end time of the OPEN record and later as the start time of
		// the CLOSE record.
		startTime = System.currentTimeMillis();
		FlowSubmittingService.addActionFile(loginTimeString,
				String.valueOf(startTime), String.valueOf(startTime), "OPEN",
				"MODULE", "F", "");
		UMengUtil.onEvent(this, "actionFavourite");
	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	protected void onDestroy() {
		super.onDestroy();
		Log.i("TYTRAFFIC", "MyStoredActivity onDestroy");
	}
	/**
	 * The two tab labels switch screens and move the indicator image; the title home button leaves
	 * through goHome.
	 */
	public void onClick(View v) {
		Log.i("TYTRAFFIC", "onClick");
		if (v == mMystoredTextView) {
			Log.i("TYTRAFFIC", "onClick mMystoredTextView");
			mScrollView.snapToScreen(1);
			mRecentImageView.setVisibility(View.INVISIBLE);
			mMystoredImageView.setVisibility(View.VISIBLE);
		} else if (v == mRecentSeeTextView) {
			Log.i("TYTRAFFIC", "onClick mRecentSeeTextView");
			mScrollView.snapToScreen(0);
			mMystoredImageView.setVisibility(View.INVISIBLE);
			mRecentImageView.setVisibility(View.VISIBLE);
		} else if (v == mTitleHomeImageButton) {
			goHome();
		}
	}

	/**
	 * Registered on both lists and on the outer layout. It returns false, so the list still
	 * receives the touch for clicks, long presses and scrolling.
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.i("TYTRAFFIC", "MyStoredActivity onTouch ");
			if (isDelState && event.getAction() == MotionEvent.ACTION_DOWN) {
				// Raw Y is in screen coordinates, as is positionHigh, which already adds the title,
				// color, status and tab heights. A touch below the last row leaves delete mode; a
				// touch on a row does not.
				if (event.getRawY() > positionHigh) {
					lastImageView.setVisibility(View.INVISIBLE);
					isDelState = false;
					Log.i("TYTRAFFIC", "MyStoredAdpter onTouch is higher event.getRawY():"+event.getRawY()+"positionHigh:"+positionHigh);				
				}
			}
			return false;
		}
	};

	/**
	 * In delete mode a tap on either list only cancels the mode and plays nothing. Otherwise the
	 * row's tag supplies the monitor to play.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.i("TYTRAFFIC", "onItemClick position:" + position);
			if (parent == mRecentSeeListView) {
				if (MyStoredActivity.isDelState) {
					lastImageView.setVisibility(View.INVISIBLE);
					isDelState = false;
				} else {
					Log.i("TYTRAFFIC", "OnItemClickListener " + position);
					// The row view's tag must be a RecentMonitorCollection, or this cast throws.
					RecentMonitorCollection item = (RecentMonitorCollection) view
							.getTag();
					TytGlobaEye tyge = new TytGlobaEye(context);
					tyge.startPlay(item.getPuid(), Constant.getCityName(), item.getMonitorName(),
							null);
				}
			} else if (parent == myStoredListView) {

				if (MyStoredActivity.isDelState) {
					lastImageView.setVisibility(View.INVISIBLE);
					isDelState = false;
				} else {

					// The row view's tag on the stored list must be a Collection.
					Collection item = (Collection) view.getTag();
					StartVideo(item);
				}
			}
		}
	};
	/**
	 * Any change in scroll state, including the start of a fling or drag, ends delete mode.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log.i("TYTRAFFIC", " onScrollStateChanged ");
			if (isDelState) {
				lastImageView.setVisibility(View.INVISIBLE);
				isDelState = false;
			}
		}
	};
	/**
	 * Returns true in every case, so a long press never also fires onItemClick.
	 */
	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			Log.i("TYTRAFFIC", "MyStoredActivity onItemLongClick ");
			// The previous delete icon is always hidden first. A second long press on the same row
			// only leaves the mode, while a press on another row falls through and moves the icon
			// there.
			if (isDelState) {
				lastImageView.setVisibility(View.INVISIBLE);
				if (view.equals(lastView)) {
					isDelState = false;
					return true;
				}
			}
			// The recent count comes from the adapter, but the stored count is read again through
			// a new CollectionList, so positionHigh follows the stored data and not what the list
			// shows.
			int itemCount = parent == mRecentSeeListView ? parent.getCount() : new CollectionList(MyStoredActivity.this)
					.getCollectionList().size();
			// The row height is recomputed in pixels on each long press from a fixed 57 dip.
			myStoredItemHeight = Pixel.dip2px(context, 57);
			// Bottom edge of the rows, measured from the top of the screen, with each row
			// taken as 57 dip. For example, 3 rows at 114 px each plus offsets of 60, 0, 0 and 50
			// gives 342 + 110 = 452. The count comes from the list that was long-pressed.
			positionHigh = myStoredItemHeight * itemCount + titleHeight
					+ statusHeight + colorHeight + tabHeight;
			Log.i("TYTRAFFIC", "positionHigh " + positionHigh + "titleHeight "
					+ titleHeight + "statusHeight " + statusHeight
					+ "colorHeight " + colorHeight + " tabHight:" + tabHeight
					+" itemcount="+itemCount);

			// The row's play button is reused as the delete control; its image is swapped for the
			// delete drawable and it is made visible.
			final ImageButton imageStored = (ImageButton) view
					.findViewById(R.id.pelneren_seevideo);
			imageStored.setVisibility(View.VISIBLE);
			imageStored.setImageResource(R.drawable.delete_list);
			lastImageView = imageStored;
			lastView = view;
			lastImageStored = imageStored;
			isDelState = true;

			return true;
		}
	};

	/**
	 * Back on key up first only leaves delete mode and consumes the event; otherwise the default
	 * handling applies.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (isDelState && keyCode == KeyEvent.KEYCODE_BACK) {
			lastImageView.setVisibility(View.INVISIBLE);
			isDelState = false;
			Log.i("TYTRAFFIC", "onKeyUp 11111111");
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Index 0 and 1 reload their list every time the screen is reached, so changes made elsewhere
	 * appear on return. Index 2 only moves the indicator.
	 */
	public void moveTo(int index, int direction) {
		switch (index) {
		case 0:
			Log.i("TYTRAFFIC", "moveTo0000");
			showRecentImage(direction);
			new SelectRcentInfoTask().execute();
			break;
		case 1:
			Log.i("TYTRAFFIC", "moveTo11111");
			showMystoredImage(direction);
			new SelectCollectionInfoTask().execute();
			break;
		case 2:
			Log.i("TYTRAFFIC", "moveTo22222");
			showMystoredImage(direction);
			break;
		default:
			break;
		}
	}

	@Override
	public void cancelMove(int index) {
		Log.i("TYTRAFFIC", "cancelMove");
	}

	/**
	 * Runs from onCreate and again from initScreen after the stored list loads, so the title text
	 * and listeners are set a second time then.
	 */
	private void InitTitle() {
		mTitleTextView = (TextView) findViewById(R.id.title_text);
		mTitleHomeImageButton = (ImageButton) findViewById(R.id.title_home_btn);
		mTitleTextView.setText("收藏和最近查看");
		mTitleHomeImageButton.setOnClickListener(this);
		linearLayout = (LinearLayout) findViewById(R.id.mystored_and_recent);
		linearLayout.setOnTouchListener(onTouchListener);
	}

	private void findView() {

		myStoredListView = (ListView) findViewById(R.id.pelneren_mystored_list);

		mScrollView = (ScrollLayout) findViewById(R.id.scroll_layout);
		mScrollView.setMoveListener(this);
		mRecentSeeListView = (ListView) findViewById(R.id.recent_list);
		mMystoredImageView = (ImageView) findViewById(R.id.mystored_img);
		mRecentImageView = (ImageView) findViewById(R.id.recent_img);
		mMystoredTextView = (TextView) findViewById(R.id.mystored_text);
		mRecentSeeTextView = (TextView) findViewById(R.id.recent_see_text);
		mMystoredTextView.setOnClickListener(this);
		mRecentSeeTextView.setOnClickListener(this);
		mRecentSeeListView.setOnTouchListener(onTouchListener);
		mRecentSeeListView.setOnItemClickListener(onItemClickListener);
		mRecentSeeListView.setOnItemLongClickListener(longClickListener);
		mRecentSeeListView.setOnScrollListener(onScrollListener);
		myStoredListView.setOnTouchListener(onTouchListener);
		myStoredListView.setOnItemClickListener(onItemClickListener);
		myStoredListView.setOnItemLongClickListener(longClickListener);
		myStoredListView.setOnScrollListener(onScrollListener);

	}
	/**
	 * Swaps the waiting view for the stored-list layout once the collection data has arrived.
	 */
	private void initScreen() {
		findViewById(R.id.pelneren_waitview_layout_id).setVisibility(View.GONE);
		findViewById(R.id.pelneren_mystored_linearlayout).setVisibility(View.VISIBLE);
		InitTitle();
	}

	/**
	 * The pre-draw listeners run before every frame and return true so drawing goes on.
	 * titleHeight and tabHeight therefore follow the latest measured heights, not just the first
	 * layout.
	 */
	private void findHight() {
		main_title = findViewById(R.id.title_bar);
		myStoredListView = (ListView) findViewById(R.id.pelneren_mystored_list);
		mScrollView = (ScrollLayout) findViewById(R.id.scroll_layout);

		ViewTreeObserver observer = main_title.getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				titleHeight = main_title.getMeasuredHeight();
				return true;
			}
		});
		
		observer = findViewById(R.id.tab_bar).getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				tabHeight = findViewById(R.id.tab_bar).getMeasuredHeight();
				return true;
			}
		});
	}

	/**
	 * Hides the recent indicator and slides the stored indicator in with a translate animation.
	 * The direction argument does not affect the result.
	 */
	private void showMystoredImage(int direction) {
		mRecentImageView.setVisibility(View.INVISIBLE);
		mMystoredImageView.startAnimation(AnimaitonUtil.TranslateAnimaiton(
				-1.0f, 0.0f, 0.0f, 0.0f));
		mMystoredImageView.setVisibility(View.VISIBLE);

	}

	private void showRecentImage(int direction) {
		mRecentImageView.startAnimation(AnimaitonUtil.TranslateAnimaiton(1.0f,
				0.0f, 0.0f, 0.0f));
		mRecentImageView.setVisibility(View.VISIBLE);
		mMystoredImageView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Passes the collection's name, area and road, in that order, to startPlay.
	 */
	private void StartVideo(Collection collection) {
		
		TytGlobaEye tyge = new TytGlobaEye(context);
		tyge.startPlay(collection.get_name(), collection.get_area(), collection.get_road(),
				null);
	}

	/**
	 * Reads the recent monitor list on a background thread and binds it to mRecentSeeListView on
	 * the UI thread.
	 */
	public class SelectRcentInfoTask extends
			AsyncTask<String, Integer, List<RecentMonitorCollection>> {

		ProgressDialog dialog = null;
		@Override
		protected List<RecentMonitorCollection> doInBackground(String... params) {
			Log.i("TYTRAFFIC", "RecentSeeMonitorActivity doInBackground");
			return new Monitor(MyStoredActivity.this)
					.getRecentList("recent_see_monitor");
		}

		@Override
		protected void onPostExecute(List<RecentMonitorCollection> result) {
			Log.i("TYTRAFFIC", "RecentSeeMonitorActivity  onPostExecute");

			// A null or empty result leaves any existing adapter in place and only shows the
			// empty-list hint the first time.
			if (result != null && !result.isEmpty()) {

				recentAdapter = new RecentSeeMonitorAdapter(result, context);
				mRecentSeeListView.setAdapter(recentAdapter);
				if (!isNoRecentShowAtOnce) {
					TispToastFactory.getToast(MyStoredActivity.this,
							"长按列表后点红色按钮删除最近观看").show();
					isNoRecentShowAtOnce = true;
				}
				Log.i("TYTRAFFIC", "MyStoredActivity onPostExecute end");

			} else {
				if (!isNoRecentShowAtOnce) {
					TispToastFactory.getToast(context, "没有最近观看摄像头").show();
					isNoRecentShowAtOnce = true;
				}
			}
		}
	}
	/**
	 * Reads the stored collections in the background. onPostExecute shows the list layout before
	 * binding the adapter, even when the result is empty.
	 */
	public class SelectCollectionInfoTask extends
			AsyncTask<String, Integer, List<Collection>> {

		ProgressDialog dialog = null;
		@Override
		protected List<Collection> doInBackground(String... params) {
			return new CollectionList(MyStoredActivity.this).getCollectionList();
		}

		@Override
		protected void onPreExecute() {

		}
		@Override
		protected void onPostExecute(List<Collection> result) {
			Log.i("TYTRAFFIC", "MyStoredActivity  onPostExecute");
			initScreen();
			if (result != null && !result.isEmpty()) {
				adapter = new MyStoredAdapter(result, context);
				myStoredListView.setAdapter(adapter);
				if (!isNoStoredShowAtOnce) {
					TispToastFactory.getToast(MyStoredActivity.this,
							"长按列表后点红色按钮删除收藏").show();
					isNoStoredShowAtOnce = true;
				}
				Log.i("TYTRAFFIC", "MyStoredActivity onPostExecute end");

			} else {
				if (!isNoStoredShowAtOnce) {
					TispToastFactory.getToast(context, "没有收藏摄像头")
							.show();
					isNoStoredShowAtOnce = true;
				}
			}
		}
	}

	/**
	 * Set in onCreate and read in onKeyDown for the CLOSE record.
	 */
	long startTime = 0;

	/**
	 * Back on key down finishes the activity, then logs CLOSE with startTime and the current time,
	 * and still passes the event to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();

			long end = System.currentTimeMillis();

			FlowSubmittingService.addActionFile(loginTimeString,
					String.valueOf(startTime), String.valueOf(end), "CLOSE",
					"MODULE", "F", "");

		}
		return super.onKeyDown(keyCode, event);
	}
}
