/*
 * Map screen that shows all monitoring camera points of the current city over a traffic layer and
 * lets the user play a point's video. On creation it reuses the application's map manager and
 * loads the points in a GetPoitns task, either at once or after polling Constant.cityCamLoadState.
 * It then adds a hidden popup and the point overlay. Tapping a point sends its index to mHand,
 * which shows the popup, and tapping the popup plays that point's video. Location fixes centre the
 * map and draw a position marker, and open and close times are recorded through
 * FlowSubmittingService.
 */
package com.pelneren.tytraffic.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ixvelor.entity.MonitoringPoints;
import com.ixvelor.map.MultipleOverlay;
import com.ixvelor.service.FlowSubmittingService;
import com.pelneren.tytraffic.MyApplication;
import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.loacation.GeoPointUtil;
import com.pelneren.tytraffic.util.Constant;
import com.pelneren.tytraffic.util.UMengUtil;
import com.pelneren.tytraffic.video.TytGlobaEye;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AllPointsMapActivity extends LocationActivity {

	BMapManager mBMapMan = null;
	MyLocationOverlay myLoc = null;

	List<MonitoringPoints> mPoints = null;
	MultipleOverlay mVideoOverlay = null;

	ImageButton mReturnBtn;
	ImageButton mHomeBtn;
	TextView mTitleText;
	MapView mMapView;
	View mLoading;

	View showPointView;
	TextView showPointText;

	Handler mHand;
	int mPointTapIndex = 0;

	View mPopView = null;
	View mPopShowView = null;
	TextView mPopText = null;
	ImageButton mPopBtn = null;

	ImageView showPointsImg;
	SharedPreferences setPreferences;
	String loginTimeString;
	long startTime = 0;
	boolean isPointShow = true;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_points_map_view);
		// timeStart and timeEnd only bracket onCreate, for the log line that measures how long the
		// screen took to set up.
		timeStart = System.currentTimeMillis();

		// The map manager is owned by MyApplication. This screen starts and stops it with its own
		// lifecycle but never destroys it.
		mBMapMan = MyApplication.getInstance().mBMapMan;

		mBMapMan.start();

		mReturnBtn = (ImageButton) findViewById(R.id.tow_title_return);
		mHomeBtn = (ImageButton) findViewById(R.id.tow_title_home);
		mTitleText = (TextView) findViewById(R.id.tow_title_text);
		mMapView = (MapView) findViewById(R.id.all_points_map);
		showPointView = findViewById(R.id.show_or_hide_points_btn);
		showPointsImg = (ImageView) findViewById(R.id.show_or_hide_points_img);
		showPointText = (TextView) findViewById(R.id.show_or_hide_points_text);
		mLoading = findViewById(R.id.all_points_loading);

		mTitleText.setText("地图看交通");
		initListeners();

		mMapView.setBuiltInZoomControls(true);
		mMapView.setTraffic(true);
		mMapView.setAlwaysDrawnWithCacheEnabled(true);
		mMapView.getController().setZoom(14);
		mMapView.getOverlays().clear();
		// Points load only once the city camera data is marked ready. Otherwise a Timer polls the
		// flag every 200 ms, starting after 50 ms.
		if (Constant.cityCamLoadState) {
			Log.i("lastTest", "allPointsMapActivity  " + "直接进入");
			new GetPoitns().execute(null, null);
		} else {
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {

				@Override
				public void run() {

					if (Constant.cityCamLoadState) {
						// The TimerTask runs on the Timer's thread, while AsyncTask.execute must
						// be called from the UI thread, hence runOnUiThread.
						runOnUiThread(new Runnable() {
							public void run() {
								new GetPoitns().execute(null, null);
							}
						});
						Log.i("lastTest", "allPointsMapActivity  "
								+ "=== map 加载完毕");
						// Cancels this task and ends the Timer thread.
						timer.cancel();
					}
				}
			};
			timer.schedule(task, 50, 200);
		}

		setPreferences = getSharedPreferences("client", Context.MODE_PRIVATE);
		loginTimeString = setPreferences.getString("loginTime", "");

		mBMapMan.start();

		/*
		 * 进入地图条件的页面响应时间
		 */
		timeEnd = System.currentTimeMillis();
		Log.i(TAG, "time dif : " + (timeEnd - timeStart));
		// 模块打开嵌入文件
		startTime = System.currentTimeMillis();
		// The same timestamp is passed as both start and end for the OPEN record. onKeyDown later
		// reuses startTime for the CLOSE record.
		FlowSubmittingService.addActionFile(loginTimeString,
				String.valueOf(startTime), String.valueOf(startTime),
				"OPEN", "MODULE", "M", "");

		/*
		 * 此处打开模块统计模块数据
		 */
		UMengUtil.onEvent(AllPointsMapActivity.this, "actionMapCondition");
		
	}

	@Override
	public BDLocationListener createLocationListener() {
		return new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null) {
					return;
				}

				// A fix at exactly 0,0 latitude and longitude is treated as no fix yet, and
				// another request is made.
				if (location.getLatitude() == 0 && location.getLongitude() == 0)
					requestLocation();
				else {
					// The first usable fix removes the listener, hides the loading view and makes
					// the map clickable.
					unRegisterLocationListener();

					bdLocation = location;
					mLoading.setVisibility(View.GONE);
					mMapView.setClickable(true);
					String strLog = String.format("您当前的位置:\r\n纬度:%f\r\n经度:%f",
							location.getLatitude(), location.getLongitude());
					Log.v("TYTRAFFIC", strLog);

					// Degrees are converted to integer microdegrees, e.g. latitude 39.5 becomes
					// 39500000. The cast truncates any remaining fraction.
					GeoPoint pt = new GeoPoint(
							(int) (location.getLatitude() * 1E6),
							(int) (location.getLongitude() * 1E6));
					mMapView.getController().animateTo(pt);

					showLocationFlag(bdLocation);
				}
			}

			public void onReceivePoi(BDLocation poiLocation) {
			}
		};

	}

	private void initListeners() {
		mHand = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.what carries the tapped point's index into mPoints, sent from the
				// MultipleOverlay built in drawPointOverlay.
				mPointTapIndex = msg.what;
				showPopView(mPointTapIndex);
			}
		};

		mMapView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Until addPopView has run, touches are consumed so the map ignores them.
				// Afterwards a touch hides an open popup and is passed on to the map.
				if (mPopView == null)
					return true;
				else {
					if (mPopView.isShown()) {
						mPopView.setVisibility(View.GONE);
					}
					return false;
				}
			}
		});

		mReturnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AllPointsMapActivity.this.finish();
			}
		});
		mHomeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AllPointsMapActivity.this,
						mainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		showPointView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isPointShow starts true. Hiding removes the current overlay and any open popup,
				// while showing builds a fresh overlay through drawPointOverlay.
				if (isPointShow) {
					if (mMapView.getOverlays() != null) {
						mMapView.getOverlays().remove(mVideoOverlay);
						mMapView.refresh();
					}
					if (mPopView != null && mPopView.isShown()) {
						mPopView.setVisibility(View.GONE);
					}

					showPointsImg.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.show_points));
					showPointText.setText(R.string.show_all_points);
					isPointShow = false;
				} else {
					drawPointOverlay();
					showPointsImg.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.hide_points));
					showPointText.setText(R.string.hide_all_points);
					isPointShow = true;
				}
			}
		});
	}

	private void showLocationFlag(BDLocation location) {

		if (location != null) {

			myLoc = new MyLocationOverlay(mMapView);

			LocationData locData = new LocationData();
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.direction = location.getDirection();

			myLoc.setData(locData);

			mMapView.getOverlays().add(myLoc);
			mMapView.refresh();
		}
	}

	/**
	 * Requires addPopView to have run and pos to be a valid index into mPoints. The popup's layout
	 * point is moved to the camera's location before the popup is shown.
	 */
	private void showPopView(int pos) {
		MapView.LayoutParams geoLP = (MapView.LayoutParams) mPopView
				.getLayoutParams();
		geoLP.point = mPoints.get(pos).getLocation();
		mPopText.setText(mPoints.get(pos).getName());
		mMapView.updateViewLayout(mPopView, geoLP);
		mPopView.setVisibility(View.VISIBLE);
		mMapView.refresh();

	}

	private void addPopView() {

		mPopView = getLayoutInflater().inflate(R.layout.map_popview_normal,
				null);
		mPopShowView = mPopView.findViewById(R.id.map_pop_normal_view);
		mPopText = (TextView) mPopView.findViewById(R.id.map_pop_normal_text);
		// 把这个挂接提醒指定点
		mMapView.addView(mPopView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));
		// The popup is attached with no geo point and stays hidden until showPopView gives it one.
		mPopView.setVisibility(View.GONE);
		mPopShowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Plays the video of the point tapped last, as stored in mPointTapIndex by mHand.
				playVideo(mPointTapIndex);
				mPopView.setVisibility(View.GONE);
			}
		});

	}

	private void drawPointOverlay() {
		// With the points not yet loaded (mPoints null) or none, only the map refresh happens.
		if (mPoints != null && mPoints.size() > 0) {
			// Each call builds a new overlay, and mVideoOverlay refers to the one added last,
			// which is the one the hide toggle removes.
			mVideoOverlay = new MultipleOverlay(this, getResources()
					.getDrawable(R.drawable.point_red_unselected),
					getResources()
							.getDrawable(R.drawable.point_red_unselected),
					mPoints, mMapView, mHand);

			// 添加覆盖物到mMapView
			if (mMapView == null)
				return;
			mMapView.getOverlays().add(mVideoOverlay);
		}

		// 刷新地图
		mMapView.refresh();
	}

	private void playVideo(int pos) {
		// pos comes from mPointTapIndex. The camera's puId, the city name from Constant and the
		// point's name are handed to TytGlobaEye to play.
		MonitoringPoints p = mPoints.get(pos);

		TytGlobaEye tyge = new TytGlobaEye(this);
		tyge.startPlay(p.getPuId(), Constant.getCityName(), p.getName(), "null");
	}

	class GetPoitns extends AsyncTask<String, Integer, List<MonitoringPoints>> {

		/**
		 * Runs off the UI thread and writes mPoints directly. onPostExecute then reads the field,
		 * not its result argument.
		 */
		@Override
		protected List<MonitoringPoints> doInBackground(String... params) {
			mPoints = GeoPointUtil.GetAllPoints(AllPointsMapActivity.this,
					Constant.getCityId());
			return mPoints;
		}

		@Override
		protected void onPostExecute(List<MonitoringPoints> result) {
			// The popup is created before the overlay, so a tap handled by mHand has a popup to
			// show.
			addPopView();
			drawPointOverlay();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the screen and records a CLOSE entry spanning startTime to now. The key is
		// still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			/*
			 * 地图模块关闭嵌入过程数据
			 */
			// 处理关闭模块数据统计
			long endTime = System.currentTimeMillis();
			FlowSubmittingService.addActionFile(loginTimeString,
					String.valueOf(startTime), String.valueOf(endTime),
					"CLOSE", "MODULE", "M", "");

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		mBMapMan.stop();
		// Marks the city camera data as ready, so a later onCreate loads points directly while the
		// flag stays true.
		Constant.cityCamLoadState = true;
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		mBMapMan.start();
		Constant.cityCamLoadState = true;
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * TAG is used for the timing log in onCreate. bdLocation holds the fix kept by the location
	 * listener.
	 */
	static String TAG = "nemotest Map Activity Tag ===";
	BDLocation bdLocation;

	long timeStart;
	long timeEnd;
}
