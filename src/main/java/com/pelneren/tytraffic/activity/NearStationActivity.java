/*
 * Finds gas stations near the user's current position and shows them as a list or as map markers,
 * limited to a chosen radius. The location listener takes the first non-zero fix, recenters the
 * map and posts GET_LOCATION to handler. handler then calls getData, which starts GetStationTask;
 * on a background thread, getAllStation fetches every station over one of two SOAP paths, stores
 * them in allStationList and posts a success or failure code back to handler. On success, loadData
 * filters the stations by distance into desStationList, redraws the map overlays and rebinds the
 * list. Picking a radius repeats the fetch, and OutTimeListenerThread posts a failure if loading
 * runs past 60 seconds after onCreate.
 */
package com.pelneren.tytraffic.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;
import com.sydarex.request.queen.RequestManager;
import com.norsavik.android.proxy.net.CCGClient;
import com.ixvelor.entity.Area;
import com.ixvelor.intnet.Parameters;
import com.ixvelor.map.MultipleStationOverLay;
import com.ixvelor.request.AccredRequest;
import com.ixvelor.response.AccredResponse;
import com.ixvelor.service.FlowSubmittingService;
import com.ixvelor.webservice.WebServiceStation;
import com.ixvelor.webservice.parser.GoServiceParerStation;
import com.ixvelor.webservice.parser.JsonParerStation;
import com.pelneren.tytraffic.MyApplication;
import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.adapter.NearStationAdapter;
import com.pelneren.tytraffic.loacation.StationAndBerthUtil;
import com.pelneren.tytraffic.util.Constant;
import com.pelneren.tytraffic.util.Network;
import com.pelneren.tytraffic.util.Station;
import com.pelneren.tytraffic.util.StringHelper;
import com.pelneren.tytraffic.util.TispToastFactory;
import com.pelneren.tytraffic.util.UMengUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class NearStationActivity extends LocationActivity {
	/**
	 * getMessage compares its fromService argument with this value to choose between the two
	 * parsing calls.
	 */
	public static final String PUT_STATION_MESSAGE = "put_station_message";
	public static final String GET_STATION = "get_station";
	public static int numb = 0;
	/**
	 * Message codes for handler: success, location found, failure (network error, bad HTTP status
	 * or timeout), and no data (a SOAP reply that cannot be parsed as XML).
	 */
	public static final int GET_STATION_DATA = 1;
	public static final int GET_LOCATION = 2;
	public static final int GET_STATION_DATA_FAIL = 3;
	public static final int GET_DATA_NO_DATA = 4;
	View loadView;
	ImageView mAddBtn;
	TextView noNearStation;
	ListView mListView;
	View mapViewLayout;
	View changLookView;
	TextView searchStationView;
	ImageView homeBtn;
	/**
	 * Static, so it outlives one instance; onCreate resets it to false and the view-switch button
	 * flips it, with true meaning the map is showing.
	 */
	public static boolean mIsMapShow = false;
	TextView changeTextView;
	ImageView changeImageView;
	View titleView;
	TextView titleText;
	MapView mapView;
	/**
	 * Replaced with a new list on every getMessage call.
	 */
	List<Station> dataList;
	// 定位数据
	BDLocation bdLocation;
	MyLocationOverlay myLoc;
	// 设置事前未定位
	public static boolean firstgetData = true;
	// 设置定位点
	GeoPoint mLocPoint;
	/**
	 * allStationList is written by the background fetch; loadData copies it into
	 * allStationListclass and filters that copy into desStationList, whose positions match
	 * mStationDistance and the marker index sent to mHander.
	 */
	List<Area> areaList;
	List<Station> allStationListclass;
	List<Station> allStationList;
	List<Station> desStationList;
	SharedPreferences setPreferences;
	String loginTimeString;
	/**
	 * Set once in onCreate; used for both the OPEN and CLOSE records and as the start of the 60
	 * second loading timeout.
	 */
	long startTime = 0;
	CCGClient client;
	String userId;
	/**
	 * Set to true only when no location is known; nothing here sets it back, so after that the
	 * result-count toast in loadData is not shown again.
	 */
	boolean isToast = false;

	// 圆选择
	// 最小范围500m
	final int MIN_DISTANS = 500;
	// 最大范围20km
	final int MAX_DISTANS = 20000;
	// 变步500m
	final int DISTANS_SETP = 500;
	// 半径(单位m)
	final int MAX_ALL = 2000000;
	LinearLayout mLayoutChoose;
	ImageView mImageBtnUpDown;
	TextView mTextDistValue;
	TextView mTextDistValueInButton;
	RadioGroup mRadioGroupDictance;
	BMapManager mBMapMan = null;
	/**
	 * Filled by GetStationInRoundArea in the same order as the stations added to desStationList,
	 * and passed to the list adapter.
	 */
	public List<String> mStationDistance = null;
	// 初始距离
	public int mCurDistans = MIN_DISTANS;
	// PopView设置
	View mPopView = null;
	TextView mPopText1 = null;
	TextView mPopText2 = null;
	ImageButton mPopBtn = null;
	View mPopSelectView = null;
	/**
	 * Index into desStationList of the station whose popup was opened last.
	 */
	int mSelectPos = 0;
	public static final String NAME_SPACE = "http://service.oilStation.box.com";// 服务名称空间
	static int count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The shared map manager must be started before the map is configured, and it is stopped
		// again in onDestroy.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_station);
		mIsMapShow = false;
		Log.i("TYTRAFFIC", "createNearStation-------------------");
		mBMapMan = ((MyApplication) getApplication()).mBMapMan;
		mBMapMan.start();
		// initView runs first because setMap and the listeners use the views it looks up.
		initView();
		setMap();

		// 检查网络连接
		if (!isConnection()) {
			// With no active network a failure message is posted at once, which hides the loader
			// and shows the no-station text; the location flow still runs.
			Message message = new Message();
			message.what = GET_STATION_DATA_FAIL;
			handler.sendMessage(message);
		}
		setPreferences = getSharedPreferences("client", Context.MODE_PRIVATE);
		loginTimeString = setPreferences.getString("loginTime", "");
		// 记录开始时间
		startTime = System.currentTimeMillis();
		// 开启时间监听线程
		new OutTimeListenerThread().start();
		// Writes an OPEN record that onKeyDown pairs with a CLOSE record using the same startTime.
		FlowSubmittingService.addActionFile(loginTimeString,
				String.valueOf(startTime), String.valueOf(startTime), "OPEN",
				"MODULE", "Q9", "");
		// 友盟数据统计
		userId = "13800000000";
		client = CCGClient.getInstance(this);
		client.init("YOUR_SP_ID", "YOUR_SP_KEY", userId, "UTF-8");
		UMengUtil.onEvent(this, "actionStationQuery");
	}

	@Override
	public BDLocationListener createLocationListener() {
		// A fix of exactly 0,0 counts as no fix and triggers a new request. The first real fix
		// unregisters the listener, so later movement does not refetch. Degrees become integer
		// microdegrees, for example 30.2382 becomes 30238200.
		return new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {

				if (location != null) {
					if (location.getLatitude() == 0.0
							&& location.getLongitude() == 0) {
						// 给出位置请求
						requestLocation();
					} else {
						unRegisterLocationListener();
						bdLocation = location;
						// 地图移动到当前位置
						mLocPoint = new GeoPoint(
								(int) (location.getLatitude() * 1E6),
								(int) (location.getLongitude() * 1E6));
						mapView.getController().animateTo(mLocPoint);
						Message message = new Message();
						message.what = GET_LOCATION;
						handler.sendMessage(message);
					}
				} else {
					// A null location ends loading without data, so the radius button becomes
					// usable even though mLocPoint may still be null.
					loadView.setVisibility(View.GONE);
					mAddBtn.setEnabled(true);

				}
			}

			@Override
			public void onReceivePoi(BDLocation arg0) {

			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The activity finishes first and the CLOSE record is logged afterward; super still
			// receives the key event.
			finish();
			long endTime = System.currentTimeMillis();
			FlowSubmittingService.addActionFile(loginTimeString,
					String.valueOf(startTime), String.valueOf(endTime), "CLOSE",
					"MODULE", "Q9", "");
		}
		return super.onKeyDown(keyCode, event);
	}

	public void initView() {
		loadView = findViewById(R.id.near_station_loading);
		searchStationView = (TextView) findViewById(R.id.search_station_view);
		titleView = findViewById(R.id.near_station_title_bar);
		titleText = (TextView) titleView.findViewById(R.id.title_text);
		mListView = (ListView) findViewById(R.id.near_station_list);
		mapViewLayout = findViewById(R.id.near_station_map);
		mapView = (MapView) findViewById(R.id.inter_station_map_view);
		changLookView = findViewById(R.id.near_change_station_btn);
		changeImageView = (ImageView) findViewById(R.id.near_change_station_btn_img);
		changeTextView = (TextView) findViewById(R.id.near_change_station_btn_text);
		mAddBtn = (ImageView) findViewById(R.id.near_station_add_btn);
		// Disabled until the first load ends (getDataFinished or a failure message), so the radius
		// chooser cannot start a fetch before a location exists.
		mAddBtn.setEnabled(false);
		noNearStation = (TextView) findViewById(R.id.near_no_station_text);
		titleText.setText("加油站查询");
		homeBtn = (ImageButton) titleView.findViewById(R.id.title_home_btn);
		initListeners();
		// 定义控制距离的变量
		mLayoutChoose = (LinearLayout) findViewById(R.id.near_dic_station_choose_bar);
		// The radius chooser starts hidden; the radius button shows and hides it.
		mLayoutChoose.setVisibility(View.INVISIBLE);
		mTextDistValue = (TextView) findViewById(R.id.near_station_dist_text);
		mTextDistValueInButton = (TextView) findViewById(R.id.near_station_value);
		mRadioGroupDictance = (RadioGroup) findViewById(R.id.near_station_radiogroup_distance);
		mRadioGroupDictance.setOnCheckedChangeListener(mChangeRadio);
		mImageBtnUpDown = (ImageView) findViewById(R.id.near_station_change_dic_upordown_image);

	}

	/**
	 * Needs a location, so it stops with a toast if no fix arrived yet. Otherwise it shows the
	 * loader and disables the radius button before starting a new GetStationTask, whose results
	 * come back through handler.
	 */
	private void getData() {
		if (mLocPoint == null) {
			TispToastFactory.getToast(this, getString(R.string.location_fail))
					.show();
			return;
		}
		loadView.setVisibility(View.VISIBLE);
		noNearStation.setVisibility(View.GONE);
		mAddBtn.setEnabled(false);
		new GetStationTask().execute();
	}

	// 获取数据完成（显示加载条消失）
	private void getDataFinished() {
		loadView.setVisibility(View.GONE);
		mAddBtn.setEnabled(true);
	}

	/**
	 * Runs on the UI thread once a fetch succeeds. desStationList and allStationListclass are
	 * cleared or created, then allStationListclass receives a fresh copy of allStationList so
	 * filtering does not change the fetched list.
	 */
	private void loadData(int distans) {
		// 清空数据
		if (desStationList != null && desStationList.size() != 0) {
			desStationList.clear();
		} else {
			desStationList = new ArrayList<Station>();
		}
		if (allStationListclass != null && allStationListclass.size() != 0) {
			allStationListclass.clear();
		} else {
			allStationListclass = new ArrayList<Station>();
		}
		if (allStationList != null) {
			allStationListclass.addAll(allStationList);
		}
		if (mStationDistance == null)
			mStationDistance = new ArrayList<String>();
		getDataFinished();

		// With no stations fetched, desStationList stays empty, so the text reads, for example,
		// "附近500m内没有加油站" and the count label shows 0.
		if (allStationListclass == null || allStationListclass.size() == 0) {
			Log.v("TYTRAFFIC", "allStationListclass is null or count=0");
			if (desStationList.size() == 0) {
				noNearStation.setText("附近" + mCurDistans + "m内没有加油站");
				noNearStation.setVisibility(View.VISIBLE);
			} else {
				noNearStation.setVisibility(View.GONE);
			}
			// 显示加油站个数
			mTextDistValue.setText("附近有" + desStationList.size() + "个加油站");

		}
		// Filtering must come first because the overlay, the adapter and the messages below all
		// read desStationList.
		searchNearStation(distans);
		drawPointOverlay();
		mListView.setAdapter(new NearStationAdapter(desStationList, this,
				mStationDistance));
		mListView.invalidate();
		if (!isToast) {
			// For example, a 2000 m radius with 3 matches shows "附近2000m内，搜索到3个加油站".
			TispToastFactory.getToast(
					NearStationActivity.this,
					"附近" + mCurDistans + "m内，搜索到" + desStationList.size()
							+ "个加油站").show();
		}
		if (desStationList.size() == 0) {
			noNearStation.setText("附近" + mCurDistans + "m内没有加油站");
			noNearStation.setVisibility(View.VISIBLE);
		} else {
			noNearStation.setVisibility(View.GONE);
		}
		// 显示加油站个数
		mTextDistValue.setText("附近有" + desStationList.size() + "个加油站");

	}

	// 距离变化
	private RadioGroup.OnCheckedChangeListener mChangeRadio = new RadioGroup.OnCheckedChangeListener() {
		// 根据显示的距离刷新加油站范围

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each option sets the radius in meters, which is both sent to the server as Area and
			// used for local filtering; "全城" uses 20000, the same as MAX_DISTANS.
			switch (checkedId) {
			// 500m
			case R.id.station_radio_500:
				mCurDistans = 500;
				mTextDistValueInButton.setText("500m");
				break;
			// 1000m
			case R.id.station_radio1000:
				mCurDistans = 1000;
				mTextDistValueInButton.setText("1km");
				break;
			// 2000m
			case R.id.station_radio2000:
				mCurDistans = 2000;
				mTextDistValueInButton.setText("2km");
				break;
			// 5000m
			case R.id.station_radio5000:
				mCurDistans = 5000;
				mTextDistValueInButton.setText("5km");
				break;
			// all全部
			case R.id.station_radio_all:
				mCurDistans = 20000;
				mTextDistValueInButton.setText("全城");
				break;
			}
			mLayoutChoose.setVisibility(View.INVISIBLE);
			mImageBtnUpDown.setImageResource(R.drawable.range_down);

			// Changing the radius hides the chooser and fetches the stations again.
			getData();
		}
	};

	private void initListeners() {
		// Only messages with arg1 equal to 1 are handled; what is read as a position in
		// desStationList, so it must be a valid index there. This handler is passed to
		// MultipleStationOverLay.
		mHander = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.arg1 == 1) {
					mSelectPos = msg.what;
					showPopView(msg.what);
				}
			}
		};
		mapView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Any touch on the map closes the popup; returning false lets the map still pan
				// and zoom.
				if (mPopView.isShown()) {
					mPopView.setVisibility(View.GONE);
				}
				return false;
			}
		});
		homeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NearStationActivity.this.finish();
			}
		});
		mAddBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// Swaps the pressed and normal images and toggles the radius chooser on release;
				// returning false lets the event keep propagating.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mAddBtn.setImageResource(R.drawable.btn_rangeh);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mAddBtn.setImageResource(R.drawable.btn_range);
					// 按下的是加号，如果距离显示框显示就不显示，反之显示
					if (mLayoutChoose.isShown()) {
						mLayoutChoose.setVisibility(View.INVISIBLE);
						mImageBtnUpDown.setImageResource(R.drawable.range_down);
					} else {
						mImageBtnUpDown.setImageResource(R.drawable.range_up);
						mLayoutChoose.setVisibility(View.VISIBLE);
					}

				}
				return false;
			}
		});

		changLookView.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				// Switches between list and map, then flips mIsMapShow so the next tap reverses
				// it.
				if (mIsMapShow) {
					mListView.setVisibility(View.VISIBLE);
					mapViewLayout.setVisibility(View.GONE);
					changeImageView.setImageResource(R.drawable.gray_point);
					changeTextView.setText("地图显示");
				} else {
					mListView.setVisibility(View.GONE);
					mapViewLayout.setVisibility(View.VISIBLE);
					changeImageView.setImageResource(R.drawable.list_view);
					changeTextView.setText("列表显示");
				}
				mIsMapShow = !mIsMapShow;
			}
		});
	}

	private void setMap() {
		mapView.displayZoomControls(false);
		mapView.setBuiltInZoomControls(true);
		mapView.setTraffic(true);
		mapView.setAlwaysDrawnWithCacheEnabled(true);
		// Shows a fixed default center at zoom 14 until the first fix moves the map; traffic
		// display is turned on.
		mapView.getController().setZoom(14);// 设置缩放级别
		mapView.getController().setCenter(
				new GeoPoint(
						(int) (30.2382 * 1E6), (int) (120.2044 * 1E6)));
		// This first my-location overlay is replaced each time drawPointOverlay rebuilds the
		// overlays.
		myLoc = new MyLocationOverlay(mapView);
		mapView.getOverlays().add(myLoc);
		// 添加PopView
		addPopView();
	}

	private void addPopView() {
		// The popup is added once as a map child view with no geo point and stays hidden;
		// showPopView later sets its point and makes it visible.
		mPopView = LayoutInflater.from(this).inflate(R.layout.map_popview, null);
		mPopText1 = (TextView) mPopView.findViewById(R.id.map_pop_text1);
		mPopText2 = (TextView) mPopView.findViewById(R.id.map_pop_text2);
		mPopBtn = (ImageButton) mPopView.findViewById(R.id.map_pop_btn);
		mPopSelectView = mPopView.findViewById(R.id.map_pop_select_bar);
		mPopBtn.setImageResource(R.drawable.near_station_item_icon);
		// Tapping the select bar, the icon button or the popup itself closes it.
		mPopSelectView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mPopView.setVisibility(View.GONE);
			}
		});
		mPopBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPopView.setVisibility(View.GONE);
			}
		});
		mapView.addView(mPopView, new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));
		mPopView.setVisibility(View.GONE);
		mPopView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mPopView.setVisibility(View.GONE);
			}
		});

	}

	Handler mHander;

	/**
	 * Starts a thread that calls getMessage for the chosen station, whose result stays in
	 * dataList. On the calling thread it anchors the popup to the station's location and fills in
	 * its name and address.
	 */
	private void showPopView(final int pos) {
		Thread t = new Thread() {
			@Override
			public void run() {
				getMessage(null, pos);
			}
		};
		t.start();
		MapView.LayoutParams geoLP = (MapView.LayoutParams) mPopView
				.getLayoutParams();
		geoLP.point = desStationList.get(pos).getLocation();
		mPopText1.setText(desStationList.get(pos).getName());
		mPopText2.setText(desStationList.get(pos).getAdd());
		mapView.updateViewLayout(mPopView, geoLP);
		mPopView.setVisibility(View.VISIBLE);
		mapView.invalidate();
	}

	/**
	 * Builds the request parameters in this order: IMSI, station name, saved phone number and city
	 * id. The phone number defaults to an empty string if none is saved. A PUT_STATION_MESSAGE
	 * caller uses the service-side parser and any other caller uses the plain one.
	 */
	public List<Station> getMessage(String fromService, int pos) {
		String methodName = "OilRecord3";
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// 获取imsi号码
		String imsi = tm.getSubscriberId();
		// 获取当前的号码
		String phone = this.getSharedPreferences("client", Context.MODE_PRIVATE)
				.getString("phoneNumber", "");
		List<Parameters> params = new ArrayList<Parameters>();
		Parameters parametername = new Parameters();
		Parameters parameternum = new Parameters();
		Parameters parameterimsi = new Parameters();
		Parameters parameterCityId = new Parameters();
		parametername.setKey("OilName");
		parametername.setValue(desStationList.get(pos).getName());
		parameternum.setKey("UserNo");
		parameternum.setValue(phone);
		parameterimsi.setKey("IMSI");
		parameterimsi.setValue(imsi);
		parameterCityId.setKey("CityID");
		parameterCityId.setValue(Constant.getCityId());
		params.add(parameterimsi);
		params.add(parametername);
		params.add(parameternum);
		params.add(parameterCityId);
		// Set before the try block, so an IOException returns an empty list instead of null.
		dataList = new ArrayList<Station>();
		try {
			WebServiceStation webServiceStation = new WebServiceStation(params,
					methodName, this);
			if (fromService != null && fromService.equals(PUT_STATION_MESSAGE)) {
				dataList = webServiceStation
						.parserTagsToListFromService(new GoServiceParerStation());
			} else {
				dataList = webServiceStation
						.parserTagsToList(new GoServiceParerStation());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dataList;
	}

	// 画小蓝点
	private void drawPointOverlay() {
		// Rebuilds every overlay in turn: a translucent circle of radius mCurDistans around
		// mLocPoint, a new my-location overlay and, when stations exist, the marker overlay.
		// bdLocation must be set, which holds because this runs only after a fix started the
		// fetch.
		if (mapView.getOverlays() != null) {
			mapView.getOverlays().clear();
			GraphicsOverlay myOver = new GraphicsOverlay(mapView);
			myOver.setData(drawCircle(0x4441B5FF, mLocPoint, mCurDistans));
			mapView.getOverlays().add(myOver);
			myLoc = new MyLocationOverlay(mapView);

			// 构造LocationData
			LocationData locationData = new LocationData();
			locationData.latitude = bdLocation.getLatitude();
			locationData.longitude = bdLocation.getLongitude();
			locationData.direction = bdLocation.getDirection();

			// 将LocationData设置到"我的位置"图层
			myLoc.setData(locationData);
			mapView.getOverlays().add(myLoc);

			if (desStationList.size() > 0) {

				MultipleStationOverLay stationOverlay = new MultipleStationOverLay(
						this,
						getResources().getDrawable(
								R.drawable.near_station_icon),
						getResources().getDrawable(
								R.drawable.near_station_icon),
						desStationList, mapView, mHander);
				mapView.getOverlays().add(stationOverlay);
			}
			mapView.refresh();
		}
	}

	/**
	 * Draws the radius circle in pixels. Ground distance per pixel grows with latitude, so the
	 * equator pixel count is divided by cos(latitude); at 60° the cosine is 0.5, so 500 m is drawn
	 * twice as large as at the equator.
	 */
	class MyOverlay extends Overlay {
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			Paint paint = new Paint();
			paint.setColor(0x4441B5FF);
			// 获取投影类
			Projection projection = mapView.getProjection();
			Point p1 = new Point();

			// 绘制点
			if (mLocPoint != null) {
				projection.toPixels(mLocPoint, p1);
				double r = projection.metersToEquatorPixels(mCurDistans)
						/ Math.cos(Math.toRadians(mLocPoint.getLatitudeE6() / 1E6));
				canvas.drawCircle(p1.x, p1.y, (float) r, paint);
			}
		}
	}

	/**
	 * Runs on the GetStationTask thread and reports the outcome only by posting to handler.
	 * Stations are stored in allStationList, which is also returned. Network.isUseccg chooses
	 * between a hand-built SOAP 1.2 POST through an HTTP proxy and a ksoap2 call.
	 */
	public List<Station> getAllStation(int area) {
		if( Network.isUseccg(this) ){
			
			String CCGURL = "http://203.0.113.10:8089/services/getOilStationAllList.getOilStationAllListHttpSoap12Endpoint/";
			InputStream in = null;
			OutputStream out = null;
			ByteArrayInputStream bais = null;
			try {
				// Proxy host and port come from the standard system properties when set; otherwise
				// the given defaults are used.
				String host = System.getProperty("http.proxyHost", "203.0.113.20");
				int port = Integer.getInteger("http.proxyPort", 80); 
				// 建立请求
				SocketAddress sa = new InetSocketAddress(host, port);
				Proxy proxy = new Proxy(Proxy.Type.HTTP, sa);
				URL url = new URL(CCGURL);
				HttpURLConnection con = (HttpURLConnection) url.openConnection(proxy);

				con.setRequestProperty("Content-Type",
						"application/soap+xml;charset=UTF-8;action=\"urn:oilStations\"");
				// Uses the cached accreditation response if there is one; otherwise it requests
				// one, and its token is sent as the token_id header.
				AccredResponse response = MyApplication.getInstance()
						.getResponse();
				if(response == null){
					response = RequestManager.excuteAccred(this,
							new AccredRequest("0"));
				}

				con.setRequestProperty("token_id", response.getToken());
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setRequestMethod("POST");
				// Both timeouts are 20 seconds; a timeout throws and is caught below as a failure.
				con.setConnectTimeout(20000);
				con.setReadTimeout(20000);
				
				// 输入参数
				out = con.getOutputStream();
				out.write(getoutdata(area).getBytes());
				
				if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
					
					// 输出结果
					in = con.getInputStream();
					String results = StringHelper.toString(in, "utf-8");
					Log.d("TYTRAFFIC", "result === " + results);

					// Takes the text between the return tags; 11 is the length of "<ns:return>",
					// so a body that begins with that tag yields the text from index 11.
					int start = results.indexOf("<ns:return>");
					Log.d("url", "start==" + start);
					int end = results.indexOf("</ns:return>");
					Log.d("url", "end" + end);
					String endString = results.substring(start + 11, end);
					Log.d("url", "endstring" + endString);
					if (null == endString) {
						Message message = new Message();
						message.what = GET_STATION_DATA;
						this.handler.sendMessage(message);
						return null;
					}else {
						// 解析数据
						JsonParerStation parser = new JsonParerStation();
						try {
							// On a JSONException the previous allStationList stays, and the
							// success message still posts, so the earlier stations are filtered
							// again.
							this.allStationList = parser
							.parserTagsToList(endString);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						System.out.println("数据回来时间 === "
								+ System.currentTimeMillis());
						Message message = new Message();
						message.what = GET_STATION_DATA;
						this.handler.sendMessage(message);
					}

				}else {
					Message message = new Message();
					message.what = GET_STATION_DATA_FAIL;
					this.handler.sendMessage(message);
					return null;
				}

			} catch (Exception e) {
				// Any exception, including a failed token request or missing return tags, posts a
				// failure and then falls through to return the current allStationList.
				Message message = new Message();
				message.what = GET_STATION_DATA_FAIL;
				this.handler.sendMessage(message);
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (bais != null) {
					try {
						bais.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}else{
		String url = "http://203.0.113.10:8089/services/getOilStationAllList?wsdl";
		String methodName = "oilStations";
		SoapObject rpc = getSoapObject(methodName, area);
		SoapSerializationEnvelope envelope = getSoapSerializationEnvelope(rpc);
		HttpTransportSE htp = new HttpTransportSE(url);
		InputStream bais = null;
		try {
			// Calls with a null SOAP action; the response's string form is parsed as JSON
			// directly.
			htp.call(null, envelope);
			String result = envelope.getResponse().toString();
			Log.d("TYTRAFFIC", "station result === " + result);
			bais = new ByteArrayInputStream(result.getBytes());
			// 解析数据
			JsonParerStation parser = new JsonParerStation();
			try {
				this.allStationList = parser.parserTagsToList(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			System.out
					.println("数据回来时间 === " + System.currentTimeMillis());
			Message message = new Message();
			message.what = GET_STATION_DATA;
			this.handler.sendMessage(message);
		} catch (IOException e) {
			Message message = new Message();
			message.what = GET_STATION_DATA_FAIL;
			this.handler.sendMessage(message);
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			// An XML parsing failure of the reply is reported as no data rather than as a network
			// failure.
			Message message = new Message();
			message.what = GET_DATA_NO_DATA;
			this.handler.sendMessage(message);
			e.printStackTrace();
		} catch (Exception e) {
			Message message = new Message();
			message.what = GET_STATION_DATA_FAIL;
			this.handler.sendMessage(message);
			e.printStackTrace();
		} finally {
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		}
		// GetStationTask's onPostExecute ignores this value; the UI reads the list through handler
		// instead.
		return allStationList;
	}

	/**
	 * Builds the ksoap2 request. CityId is sent as an empty string here, while getoutdata sends
	 * Constant.getCityId(). Coordinates go from microdegrees back to degrees, for example 30238200
	 * becomes "30.2382", and Area is the radius in meters.
	 */
	private SoapObject getSoapObject(String methodName, int area) {
		String CityId = Constant.getCityId();
		String latitude = String.valueOf(mLocPoint.getLatitudeE6() / 1E6);
		String longitude = String.valueOf(mLocPoint.getLongitudeE6() / 1E6);
		Log.d("TYTRAFFIC", " === CityId === " + CityId + " , latitude === "
				+ latitude + " , longitude === " + longitude + " , area === "
				+ area);
		SoapObject rpc = new SoapObject(NAME_SPACE, methodName);
		rpc.addProperty("CityId", "");
		rpc.addProperty("latitude", latitude);
		rpc.addProperty("longitude", longitude);
		rpc.addProperty("Area", area);
		rpc.addProperty("name", "YOUR_USERNAME");
		rpc.addProperty("pass", "YOUR_PASSWORD");
		return rpc;

	}
	
	/**
	 * Builds the same request as a SOAP 1.2 envelope string for the proxy path, with values
	 * appended as they are.
	 */
	private String getoutdata(int area)
	{
		String CityId = Constant.getCityId();
		String latitude = String.valueOf(mLocPoint.getLatitudeE6() / 1E6);
		String longitude = String.valueOf(mLocPoint.getLongitudeE6() / 1E6);
		Log.d("TYTRAFFIC", " === CityId === " + CityId + " , latitude === "
				+ latitude + " , longitude === " + longitude + " , area === "
				+ mCurDistans);
		StringBuffer buffer=new StringBuffer();
		
		buffer.append("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:ser=\"http://service.oilStation.box.com\">");
		buffer.append("<soap:Header/>");
		buffer.append("<soap:Body>");
		buffer.append("<ser:oilStations>");
		buffer.append("<ser:CityId>").append(CityId).append("</ser:CityId>");
		buffer.append("<ser:latitude>").append(latitude).append("</ser:latitude>");
		buffer.append("<ser:longitude>").append(longitude).append("</ser:longitude>");
		buffer.append("<ser:Area>").append(area).append("</ser:Area>");
		buffer.append("<ser:name>").append("YOUR_USERNAME").append("</ser:name>");
		buffer.append("<ser:pass>").append("YOUR_PASSWORD").append("</ser:pass>");
		buffer.append("</ser:oilStations>");
		buffer.append("</soap:Body>");
		buffer.append("</soap:Envelope>");
		
		return buffer.toString();
	}
	
	private SoapSerializationEnvelope getSoapSerializationEnvelope(
			SoapObject rpc) {
		// Uses SOAP 1.1 with .NET-style encoding; the request object is set both as bodyOut and as
		// the output object.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);
		return envelope;

	}

	/**
	 * Filters in two steps: first a bounding rectangle of the given size, then the exact circle,
	 * which also appends each kept station's distance to mStationDistance. Matches are appended to
	 * desStationList, which loadData has already cleared.
	 */
	private void searchNearStation(int distans) {
		mStationDistance.clear();
		if (mLocPoint == null) {
			TispToastFactory.getToast(this, getString(R.string.location_fail))
					.show();
		}
		if (allStationListclass != null && allStationListclass.size() > 0
				&& mLocPoint != null) {
			List<Station> rectStations = StationAndBerthUtil
					.GetStationInRectArea((float) (mLocPoint.getLatitudeE6() / 1E6),
							(float) (mLocPoint.getLongitudeE6() / 1E6), distans,
							allStationListclass);
			if (rectStations != null && rectStations.size() > 0) {
				List<Station> roundStations = StationAndBerthUtil
						.GetStationInRoundArea((float) (mLocPoint.getLatitudeE6() / 1E6),
								(float) (mLocPoint.getLongitudeE6() / 1E6),
								distans, rectStations, mStationDistance);
				if (roundStations != null && roundStations.size() > 0) {
					desStationList.addAll(roundStations);
				}
			}

		} else if (mLocPoint == null) {
			// With no location the result-count toast is turned off from then on and a
			// location-failure toast is shown instead.
			isToast = true;
			TispToastFactory.getToast(this, getString(R.string.location_fail))
					.show();
		}
		System.out.println("---" + desStationList.size());
	}

	@Override
	protected void onDestroy() {

		mBMapMan.stop();
		// Resets the static flag so the next instance starts as if no data had been loaded.
		firstgetData = true;
		super.onDestroy();
	}

	class GetStationTask extends
			AsyncTask<String, Integer, List<Station>> {

		@Override
		protected void onPostExecute(List<Station> result) {
		}

		@Override
		protected List<Station> doInBackground(String... params) {
			// Reads mCurDistans when the task runs, so the radius chosen just before getData is
			// used.
			return getAllStation(mCurDistans);
		}

	}

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A failure hides the loader, shows the no-station text and enables the radius button
			// so the user can retry.
			case GET_STATION_DATA_FAIL:
				TispToastFactory.getToast(NearStationActivity.this,
						getString(R.string.get_data_fail)).show();
				loadView.setVisibility(View.GONE);
				noNearStation.setVisibility(View.VISIBLE);
				mAddBtn.setEnabled(true);
				break;
			case GET_DATA_NO_DATA:
				TispToastFactory.getToast(NearStationActivity.this,
						getString(R.string.get_data_no_data)).show();
				getDataFinished();
				break;
			case GET_STATION_DATA:
				// The no-station text is shown first; loadData then shows or hides it based on the
				// match count.
				loadView.setVisibility(View.GONE);
				noNearStation.setVisibility(View.VISIBLE);
				mAddBtn.setEnabled(true);
				loadData(mCurDistans);
				break;
			case GET_LOCATION:
				System.out.println("开始请求数据时间 === "
						+ System.currentTimeMillis());
				// The first fix starts the fetch.
				getData();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Returns true whenever the system reports any active network object, without checking its
	 * state further.
	 */
	public boolean isConnection() {
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null) {
			return true;
		}

		return false;
	}

	/*
	 * 检查超时的线程，加载条显示期间超过一定时间没有获取到数据，就发送获取数据失败的消息
	 */
	class OutTimeListenerThread extends Thread {

		@Override
		public void run() {
			// Polls every 200 ms while the loader is visible. Once more than 60 seconds have
			// passed since onCreate, it posts one failure and stops; it also stops as soon as the
			// loader is hidden.
			while (NearStationActivity.this.loadView.getVisibility() == View.VISIBLE) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if ((System.currentTimeMillis() - startTime) > 60000) {

					Message message = new Message();
					message.what = GET_STATION_DATA_FAIL;
					NearStationActivity.this.handler.sendMessage(message);
					break;
				}
			}
		}

	}
}
