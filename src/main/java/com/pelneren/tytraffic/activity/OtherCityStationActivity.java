/*
 * Finds gas stations near the device's location within its city and shows them as a list or as
 * markers on a map. onCreate sets up the views and the map, prepares a POI search and starts a
 * timeout watcher. The location listener then searches the located city, and the search listener
 * pages through every result into the static allStationList before posting message 1 to handler.
 * loadData filters that cache to the current radius and fills the list, the map overlays and a
 * toast; the radio group changes the radius and reloads. Message 2, sent by the no-network check
 * or the 60-second watcher, marks the fetch as failed and ends the loading state.
 */
package com.pelneren.tytraffic.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ixvelor.intnet.Parameters;
import com.ixvelor.map.MultipleStationOverLay;
import com.ixvelor.service.FlowSubmittingService;
import com.ixvelor.webservice.WebServiceStation;
import com.ixvelor.webservice.parser.GoServiceParerStation;
import com.pelneren.tytraffic.MyApplication;
import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.adapter.NearStationAdapter;
import com.pelneren.tytraffic.loacation.StationAndBerthUtil;
import com.pelneren.tytraffic.util.Constant;
import com.pelneren.tytraffic.util.Station;
import com.pelneren.tytraffic.util.TispToastFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OtherCityStationActivity extends LocationActivity{
	/**
	 * Passed as fromService to getMessage to pick parserTagsToListFromService instead of
	 * parserTagsToList.
	 */
	public static final String PUT_STATION_MESSAGE = "put_station_message";

	ListView mListView;
	ImageView homeBtn;
	View mapViewLayout;
	MapView mapView;
	View changLookView;
	ImageView changeImageView;
	TextView changeTextView;
	ImageView mAddBtn;
	View loadView;
	View titleView;
	TextView titleText;
	TextView noNearStation;
	BDLocation bdLocation;
	final int MIN_DISTANS= 500;
	final int MAX_DISTANS= 20000;
	/**
	 * Radius step in meters that loadData adds on each pass when the first load finds nothing
	 * nearby.
	 */
	final  int DISTANS_SETP=500;
	final int MAX_ALL=2000000;
	public static int numb = 0;
	/**
	 * Static, so it outlives one instance; onCreate resets it to false and the view toggle flips
	 * it on each tap.
	 */
	public static boolean mIsMapShow = false;
	static List<Station> allStationList;//全局变量，缓存检索回来的所有加油站
	SharedPreferences setPreferences;
	String loginTimeString;
	
	/**
	 * loadData widens the radius only while this is true, and sets it false once a pass starts
	 * with results; onDestroy sets it back for the next instance.
	 */
	public static boolean firstgetData = true;
	/**
	 * Set true by message 2 (no network or timeout) and false when paging completes; loadData uses
	 * it to pick the failure text, and the radio listener uses it to choose between a new search
	 * and a cache reload.
	 */
	public static boolean getdatefalse = false;   

	//=========================================
	BMapManager mBMapMan = null;
	MKSearch mSearch;
	public List<String> mStationDistance=null; 
	/**
	 * Pages requested so far in the current POI search; a nonzero value makes the search listener
	 * accept later pages, and a null page then ends the paging.
	 */
	static int count = 0;
	//所有加油站集合，每次数据变化时候重置	
	List<Station> allStationListclass;	
	//附近加油站集合
	List<Station> desStationList;
	//从后台服务获取的加油站信息
	List<Station> dataList;
	/**
	 * Radius in meters, set by the radio group and grown by loadData on the first load; it also
	 * sizes the map circle and appears in the toast text.
	 */
	public int mCurDistans=500;
	MyLocationOverlay myLoc;
	View mPopView = null;
	TextView mPopText1 = null;
	TextView mPopText2 = null;
	ImageButton mPopBtn = null;
	View mPopSelectView;
	
	//==============================================
	RadioGroup  mRadioGroupDictance;
	LinearLayout mLayoutChoose;
	TextView mTextDistValue;
	TextView mTextDistValueInButton;
	ImageView mImageBtnUpDown;
	
	Handler mHander;
	/**
	 * Index into desStationList of the station whose popup was last shown.
	 */
	int mSelectPos=0;
	/**
	 * Device position in microdegrees, set with the first usable fix; until then searchNearStation
	 * finds nothing.
	 */
	GeoPoint mLocPoint;
	
	/**
	 * Start of the current loading window in milliseconds, read by OutTimeListenerThread and sent
	 * as the open time in both action records.
	 */
	long startTime = 0;
	
	
	BDLocationListener mLocationListener = null;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_station);
		mIsMapShow = false;
		
		// The message is only queued, so it is handled after onCreate returns; it ends the loading
		// state at once instead of waiting for the timeout.
		if(!this.isConnection()){ //如果没有网络
			Message message = new Message() ;  
            message.what = 2;
            handler.sendMessage(message);  
		}
		
		
		Log.i("TYTRAFFIC", "createStation-------------------");
		// The map manager belongs to the application; it is started here and stopped in onDestroy.
		mBMapMan = ((MyApplication) getApplication()).mBMapMan;
		mBMapMan.start();

		initView();
		setMap();
		
		Calendar c = Calendar.getInstance();
		int hour=c.get(Calendar.HOUR_OF_DAY);       //获取此时时间的小时数
		int minute=c.get(Calendar.MINUTE);          //获取此时时间的分钟数
		int second=c.get(Calendar.SECOND);          //获取此时时间的秒数
		Log.i("message~", "开始时间："+hour+":"+minute+":"+second);
		
		// Only resets the cache and registers the search listener; the search itself is issued
		// once a location arrives.
		getAllStation();//初始化加油站检索
		
		setPreferences = getSharedPreferences("client",Activity.MODE_PRIVATE);
		loginTimeString = setPreferences.getString("loginTime", "");
		
		// Taken just before the watcher starts, so the 60-second limit counts from here.
		startTime=System.currentTimeMillis();
		
		new OutTimeListenerThread().start();

		//上传Q9打开信息
		FlowSubmittingService.addActionFile(loginTimeString,String.valueOf(startTime), String.valueOf(startTime), "OPEN", "MODULE", "Q9", "");
		 
	}
	
	
	@Override
	public BDLocationListener createLocationListener(){
		
		return new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				
				if (location != null) {

					
					// A fix of exactly 0,0 is treated as no fix and another request is made, with
					// the listener still registered.
					if (location.getLatitude() == 0.0
							&& location.getLongitude() == 0.0) {	
						requestLocation();
					} else {
						
						// Unregistered after the first usable fix, so the city search and the map
						// pan happen once per screen.
						unRegisterLocationListener();
						bdLocation = location;
						
						Calendar c = Calendar.getInstance();
						int hour=c.get(Calendar.HOUR_OF_DAY);       //获取此时时间的小时数
						int minute=c.get(Calendar.MINUTE);          //获取此时时间的分钟数
						int second=c.get(Calendar.SECOND);          //获取此时时间的秒数
						Log.i("message~", "开始搜索时间："+hour+":"+minute+":"+second);
						
						// 获取定位所在城市
						String city = bdLocation.getCity();
						// Searches the whole located city; the radius filter is applied later in
						// loadData.
						mSearch.poiSearchInCity(city,"加油站");

						// 更新位置地图位置信息
						mLocPoint = new GeoPoint((int) (location.getLatitude() * 1E6),(int) (location.getLongitude() * 1E6));
						// mLocPoint holds degrees times 1E6 truncated to int, for example latitude
						// 30.2382 gives 30238200; the map then pans to it.
						mapView.getController().animateTo(mLocPoint);
						
					}
					
				}else{//如果获取不到位置信息
					
					// Without a location no search will run, so loading ends and the radius button
					// is enabled again.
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The cache is static; without this it would stay filled for the next instance.
			if(allStationList != null){
				allStationList.clear();
			}
			this.finish();
			
			//上传Q9结束信息
			long end=System.currentTimeMillis();
			// The close record pairs startTime, which a retry in the radio listener resets, with
			// the current time; the home button finishes without sending it.
			FlowSubmittingService.addActionFile(loginTimeString,String.valueOf(startTime), String.valueOf(end), "CLOSE", "MODULE", "Q9", "");
		}
		return super.onKeyDown(keyCode, event);
	}

	public void initView() {
		loadView = findViewById(R.id.near_station_loading);
		titleView = findViewById(R.id.near_station_title_bar);
		titleText = (TextView) titleView.findViewById(R.id.title_text);
		mListView = (ListView) findViewById(R.id.near_station_list);
		mapViewLayout = findViewById(R.id.near_station_map);
		mapView = (MapView) findViewById(R.id.inter_station_map_view);
		changLookView = findViewById(R.id.near_change_station_btn);
		changeImageView = (ImageView) findViewById(R.id.near_change_station_btn_img);
		changeTextView = (TextView) findViewById(R.id.near_change_station_btn_text);
		mAddBtn = (ImageView) findViewById(R.id.near_station_add_btn);
		
		// Stays disabled until loadData or message 2 ends the loading state.
		mAddBtn.setEnabled(false);//进入页面初始显示加载框，无法点击

		noNearStation = (TextView) findViewById(R.id.near_no_station_text);

		titleText.setText("加油站查询");
		homeBtn = (ImageButton) titleView.findViewById(R.id.title_home_btn);
		
		// Runs after homeBtn, mAddBtn and changLookView are found, because it attaches listeners
		// to them.
		listeners();
		
		
		mLayoutChoose = (LinearLayout) this.findViewById(R.id.near_dic_station_choose_bar);
		// The radius chooser starts hidden and the radius button toggles it.
		mLayoutChoose.setVisibility(View.INVISIBLE);
		
		mTextDistValue = (TextView) findViewById(R.id.near_station_dist_text);		
		mTextDistValueInButton = (TextView) findViewById(R.id.near_station_value);      
		
		mRadioGroupDictance = (RadioGroup) this.findViewById(R.id.near_station_radiogroup_distance);
		mRadioGroupDictance.setOnCheckedChangeListener(mChangeRadio);
		mImageBtnUpDown = (ImageView ) findViewById(R.id.near_station_change_dic_upordown_image);	
	}
	

	@SuppressWarnings("deprecation")
	private void loadData(int distans)
	{
		// Reached through handler message 1, after paging finishes or the radius changes.
		loadView.setVisibility(View.GONE);
		mAddBtn.setEnabled(true);//关闭加载框，可点击按钮
		
		//将附近加油站集合清空、防止上次的数据残留	
		if(desStationList!=null && desStationList.size()!=0){
			desStationList.clear();
		}else{
			desStationList=new ArrayList<Station>();
		}
		// allStationListclass is a fresh copy of the static cache on every load, so each filter
		// runs over the full set.
		if(allStationListclass!=null && allStationListclass.size()!=0){
			allStationListclass.clear();
			allStationListclass.addAll(allStationList);
		}else{
			allStationListclass = new ArrayList<Station>();
			allStationListclass.addAll(allStationList);
		}
		
		// One distance per match, filled by GetStationInRoundArea and handed to the adapter
		// together with desStationList.
		if(mStationDistance==null){
			mStationDistance=new ArrayList<String>();
		}
		

		
		if(allStationListclass!=null && allStationListclass.size()!=0)
		{
			// Appends matches to desStationList, which was emptied above.
			searchNearStation(distans);
							
			//如果第一次加载数据
		    if(firstgetData){
			
		        // Each pass adds 500 m, at most once per cached station; for example, with 3
		        // cached stations and none within 500 m, the radii 1000, 1500 and 2000 are tried
		        // in turn, and mCurDistans keeps the last one.
		        for(int i=0;i<allStationList.size();i++){
			
			        //如果附近此范围寻找到加油站，则跳出循环
                    if(desStationList.size()!=0){
				
				      firstgetData=false;
				      break;
			       }	
			
			     //如果都没有寻找到，则将距离范围扩大
			      mCurDistans=mCurDistans+DISTANS_SETP;
				  this.searchNearStation(mCurDistans);
		
		        }	
	        }
		
		// Redrawn after the loop so the circle matches the final radius.
		drawPointOverlay();
		
		// The adapter gets the matched stations and the distances written by the last search pass.
		mListView.setAdapter(new NearStationAdapter(desStationList,this,mStationDistance));
		mListView.invalidate();

	    TispToastFactory.getToast(this, "附近"+mCurDistans+"m内，"+"搜索到"+desStationList.size()+"个加油站").show();
	    
		if(desStationList.size()==0){
		
	    noNearStation.setText("附近" + mCurDistans + "m内" + "没有加油站");
		noNearStation.setVisibility(View.VISIBLE);
		}else{
			noNearStation.setVisibility(View.GONE);
		}
		
	//如果当前数据为空
	}else{
		// Reached when the cache is empty; desStationList was emptied above, and getdatefalse
		// picks between the failure text and the no-station text.
		Log.v("TYTRAFFIC", "all moniter point is null or count=0");
		if(desStationList.size()==0){
			if(getdatefalse){//若获取加油站数据失败
				noNearStation.setText("加载加油站数据失败！");
				noNearStation.setVisibility(View.VISIBLE);
				
			}else{
				noNearStation.setText("附近" + mCurDistans + "m内" + "没有加油站");
				noNearStation.setVisibility(View.VISIBLE);
			}	
		}else{
			noNearStation.setVisibility(View.GONE);
		}
		
	}

	}
	
	 /*
	  * 
	  * 显示对应的popView，并在点击后获取服务器信息
	  */
     
     public void listeners() {
    	
		
		// Passed to MultipleStationOverLay in drawPointOverlay; a message with arg1 equal to 1 is
		// taken as a station tap, with its index into desStationList in what.
		mHander = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(msg.arg1==1)
				{
					mSelectPos=msg.what;
					showPopView(msg.what);
				}
			}
		};
    	 
		homeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without the close record that the back key sends.
				finish();
			}
		});
		
		mAddBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Shows the pressed image on down and restores it on up; the chooser toggles only
				// on up.
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					mAddBtn.setImageResource(R.drawable.btn_rangeh);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP)
				{
					mAddBtn.setImageResource(R.drawable.btn_range);
					//Change up or down pic.	
					
					if(mLayoutChoose.isShown())
					{
						mLayoutChoose.setVisibility(View.INVISIBLE);
						mImageBtnUpDown.setImageResource(R.drawable.range_down);
					}
					else
					{
						mImageBtnUpDown.setImageResource(R.drawable.range_up);
						mLayoutChoose.setVisibility(View.VISIBLE);
					}
										
				}
				
				// Returning false leaves the event unconsumed, so the view's own handling still
				// runs.
				return false;
			}
		});
				
		changLookView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// mIsMapShow tells which view is showing; the label names the view that the next
				// tap switches to.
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
     
     
    /**
     * 初始化地图视图
     */
	private void setMap() {

		// 设置启用内置的缩放控件
		mapView.setBuiltInZoomControls(true);
		// 显示实时交通图层
		mapView.setTraffic(true);
		// 开启后，当view有视图动画发生时，仍能绘制渲染内容，停止动画时，绘制就回复成默认策略，在低版本的sdk中，当view发生视图动画时，默认是停止绘制地图内容的，
		// 开启这个模式，能够保证聚合图标及其他overlay在动画过程中正常绘制。
		mapView.setAlwaysDrawnWithCacheEnabled(true);
		
		// 设置地图显示的中心点和缩放级别
		mapView.getController().setZoom(14);
		// Default center in microdegrees, shown until the first fix pans the map.
		mapView.getController().setCenter(new GeoPoint(30238200, 120204400));
		
		//设置MapView的气泡
		addPopView();

	}


	/*
	 * 
	 * 添加气泡的Poiview
	 */
	private void addPopView() {
		
		// Inflated once and reused; showPopView only moves it and changes its text.
		mPopView = LayoutInflater.from(this).inflate(R.layout.map_popview, null);
		mPopText1 = (TextView) mPopView.findViewById(R.id.map_pop_text1);
		mPopText2 = (TextView) mPopView.findViewById(R.id.map_pop_text2);
		mPopBtn = (ImageButton) mPopView.findViewById(R.id.map_pop_btn);
		mPopSelectView=mPopView.findViewById(R.id.map_pop_select_bar);
		mPopBtn.setImageResource(R.drawable.near_station_item_icon);

		// Tapping this bar, the icon or the popup itself hides the popup.
		mPopSelectView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mPopView.setVisibility(View.GONE);
			}
		});
		
		
		mPopBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopView.setVisibility(View.GONE);
			}
		});

		// Anchored at its bottom center with no point yet; showPopView sets the point before
		// making it visible.
		mapView.addView(mPopView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));
		mPopView.setVisibility(View.GONE);
		mPopView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopView.setVisibility(View.GONE);	
				
			}
		});
		
	}

	private void showPopView(final int pos) {
		// 在后台线程中获取服务器信息
		Thread t = new Thread() {
			@Override
			public void run() {
				getMessage(null,pos);
			}
		};
		t.start();
		
		 // pos must be a valid index into desStationList as it stood when the overlay was built.
		 MapView.LayoutParams geoLP =
	              (MapView.LayoutParams) mPopView.getLayoutParams();
		geoLP.point = desStationList.get(pos).getLocation();
		mPopText1.setText(desStationList.get(pos).getName());
		mPopText2.setText(desStationList.get(pos).getAdd());
        mapView.updateViewLayout(mPopView, geoLP);
		mPopView.setVisibility(View.VISIBLE);
		mapView.refresh();
		
	}
		
	  //从后台服务获得加油站的信息
		public List<Station> getMessage(String fromService, int pos) {
	   // Calls the OilRecord3 web method with four parameters, added in the order IMSI, OilName,
	   // UserNo, CityID.
	   String methodName = "OilRecord3";
    	TelephonyManager tm = (TelephonyManager) this
			.getSystemService(TELEPHONY_SERVICE); 
		// Subscriber ID from the telephony service, sent as the IMSI parameter.
		final String imsi = tm.getSubscriberId();
		
		List<Parameters> params = new ArrayList<Parameters>();
		Parameters parametername = new Parameters();
		Parameters parameternum = new Parameters();
		Parameters parameterimsi = new Parameters();
		Parameters parameterCityId = new Parameters();
		SharedPreferences preferences = getSharedPreferences("client",Activity.MODE_PRIVATE);
		// The stored phone number, or an empty string if none was saved, sent as UserNo.
		String phone = preferences.getString("phoneNumber", "");
		
		parametername.setKey("OilName");
		parametername.setValue(desStationList.get(pos).getName());
		
    	Log.i("TYTRAFFIC", "000000000000000000000"+desStationList.get(pos).getName());
    	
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
		
		//定义加油站信息集合
		dataList = new ArrayList<Station>();
		try {
			WebServiceStation webServiceStation = new WebServiceStation(
					params, methodName, this);
			// Only the PUT_STATION_MESSAGE marker selects the FromService parser path; null or any
			// other value uses parserTagsToList.
			if(fromService!=null&&fromService.equals(PUT_STATION_MESSAGE)){
				dataList = webServiceStation.parserTagsToListFromService(new GoServiceParerStation());
			}else{
				dataList = webServiceStation.parserTagsToList(new GoServiceParerStation());
			}
		} catch (IOException e) {
			// An IOException is only logged, and the caller gets the empty list.
			e.printStackTrace();
		}
		return dataList;
	}

    /**
     * 画定位点的圆形覆盖物，并添加所有加油站集合到地图
     */
	private void drawPointOverlay() {
		
		// Each call rebuilds the map: old overlays are cleared, then the radius circle, the
		// location marker and, when there are matches, the station markers are added.
		if(mapView.getOverlays() != null){
		mapView.getOverlays().clear();//清除图层
		GraphicsOverlay myOver = new GraphicsOverlay(mapView);

		// Circle centered on mLocPoint with a radius of mCurDistans meters, the same radius used
		// by the filter.
		myOver.setData(drawCircle(0x4441b5ff, mLocPoint, mCurDistans));
		
		mapView.getOverlays().add(myOver);
		
		//添加当前定位展示图层
	    myLoc = new MyLocationOverlay(mapView);
		LocationData locationData = new LocationData();
		// Uses bdLocation, which is set with the first usable fix.
		locationData.latitude = bdLocation.getLatitude();
		locationData.longitude = bdLocation.getLongitude();
		//设置方向
		locationData.direction =bdLocation.getDirection();
		
		myLoc.setData(locationData);
		mapView.getOverlays().add(myLoc);
		

		//如果加油站集合不为空，则添加进图层
		if(desStationList.size() > 0){
			
			//初始化加油站图标
			
			MultipleStationOverLay stationOverlay = new MultipleStationOverLay(OtherCityStationActivity.this,getResources().getDrawable(R.drawable.near_station_icon),getResources().getDrawable(R.drawable.near_station_icon),desStationList,mapView,mHander);
			mapView.getOverlays().add(stationOverlay);
			
		}
		mapView.refresh();
		}
	}
	
	/**
	 * 获取所有加油站
	 */
	
	public void getAllStation(){
		
		
		// A new MKSearch on every call, initialized below with this screen's listener.
		mSearch = new MKSearch();
		
		// The static cache is reset before a new search; count is zeroed only when the cache held
		// data.
		if(allStationList != null && allStationList.size() !=0){
			allStationList.clear();
			count = 0;
		}else{
			allStationList = new ArrayList<Station>();
			
		}
		
		mSearch.init(mBMapMan, new MKSearchListener() {
			
			//在此处理poi搜索结果
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				//错误号可参考MKEvent中的定义
				if(res == null && count>0){
					getdatefalse = false;//加油站获取成功
					Message message = new Message() ;  
		            message.what = 1;
		            handler.sendMessage(message);
				}else if(res != null && error == 0 && res.getAllPoi().size() != 0 || count!= 0){   
					
					if(count==0){
					// The first page replaces anything still in the cache.
					allStationList.clear();
					}
					int pageIndex=res.getPageIndex();
					for(MKPoiInfo poiInfo: res.getAllPoi()){
						// Coordinates are stored as degree strings through float; for example,
						// latitudeE6 30238200 becomes "30.2382".
						Station newStationinfo= new Station(poiInfo.name, poiInfo.address,String.valueOf((float)( poiInfo.pt.getLatitudeE6()/1000000.0)),String.valueOf((float)( poiInfo.pt.getLongitudeE6()/1000000.0)));
						Log.i("TYTRAFFIC",poiInfo.name+","+poiInfo.address+","+(poiInfo.pt.getLatitudeE6()/1000000.0)+","+(poiInfo.pt.getLongitudeE6()/1000000.0));
						allStationList.add(newStationinfo);										
					}
					// Page indexes start at 0. The next page is requested only while the index is
					// below getNumPages()-1. For example, with 5 pages, pages 0 to 4 are
					// requested.
					if(pageIndex<res.getNumPages()-1){
					mSearch.goToPoiPage(res.getPageIndex()+1);//表示翻到下一页
					
					// count goes up after the next page is requested, so that page's callback sees
					// a nonzero count.
					count++;
					}else{
						// After the last page, message 1 makes handler run loadData on the main
						// thread.
						getdatefalse = false;//加油站获取成功
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
					
					return;

				}
					
			}
			// The other callbacks are not used by this screen and are left empty.
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
					
			}
			
			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
					
			}
			
			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
				
			}
			
			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
				
			}
			
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
				
				
			}
			
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
				int arg1) {
				
			}

			@Override
			public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
					
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
					
			}
		});
	}

    /**在所有加油站集合中查找附近特定距离加油站.
	 * @param distans
	 */
	private void searchNearStation(int distans)
	{
		
		// Cleared here and refilled by GetStationInRoundArea, so it covers only this call's
		// matches.
		mStationDistance.clear();
	
		// Needs cached stations and a known position; otherwise nothing is added.
		if (allStationListclass != null &&allStationListclass.size() > 0 && mLocPoint != null) {
			// 矩形搜索
			
			List<Station> rectStations = StationAndBerthUtil.GetStationInRectArea(
					(float) (mLocPoint.getLatitudeE6() / 1E6),
					(float) (mLocPoint.getLongitudeE6() / 1E6), distans,
					allStationListclass);
			// The rectangle filter runs first, and only its results get the circular check, which
			// also writes distances into mStationDistance.
			if (rectStations != null && rectStations.size() > 0) {
				// 圆形精确搜索
				List<Station> roundStations = StationAndBerthUtil.GetStationInRoundArea(
						(float) (mLocPoint.getLatitudeE6() / 1E6),
						(float) (mLocPoint.getLongitudeE6() / 1E6), distans,
						rectStations, mStationDistance);
				if (roundStations != null && roundStations.size() > 0) {
					// 加入
					desStationList.addAll(roundStations);
				}
			}
		}
		
		
	}

    private RadioGroup.OnCheckedChangeListener mChangeRadio = new  RadioGroup.OnCheckedChangeListener() {  
    	   
	         @Override  
		      public void onCheckedChanged(RadioGroup group, int checkedId) {  
		    	  
		    	  

			      switch (checkedId) {  
		            case R.id.station_radio_500:  
                        mCurDistans=500;
		            	mTextDistValueInButton.setText("500m");
		            	break;  
		            case R.id.station_radio1000:  
		            	mCurDistans=1000;
		            	mTextDistValueInButton.setText("1km");
		            	break;  
		            case R.id.station_radio2000:  
		            	mCurDistans=2000;
		            	mTextDistValueInButton.setText("2km");
		            	break;
		            case R.id.station_radio5000:  
		            	mCurDistans=5000;
		            	mTextDistValueInButton.setText("5km");
		            	break;
		            // The whole-city choice is a fixed 20000 m radius.
		            case R.id.station_radio_all:  
		            	mCurDistans=20000;
		            	mTextDistValueInButton.setText("全城");
		            	break;
		            default:  
		            	break;  
		        }
			      
			      // Loading starts again on both paths below and is ended by loadData or by
			      // message 2.
			      loadView.setVisibility(View.VISIBLE);
					
					mAddBtn.setEnabled(false);//打开加载框，无法点击
                
			      //判断是否从服务器获取到加油站数据
			  	if(getdatefalse){//如果没获取到加油站数据，则重新获取
			  		Log.i("station", "enter getdatefalse true and re getallstation");
			  		// After a failed fetch a new timeout window and watcher start, and
			  		// getAllStation resets the cache and the search listener.
			  		startTime=System.currentTimeMillis();//打开新的加载框，给出新的时间片段
			  		new OutTimeListenerThread().start();//重新监听加载框的超时情况
			  		getAllStation();								
			  	}else{
			  		Log.i("station", "enter reload data direct");
			  		// Otherwise message 1 filters the cached stations again at the new radius.
			  		Message message = new Message() ;  
	                message.what = 1;
	                handler.sendMessage(message);
			  	}
                
			    
                // The chooser closes after any choice.
                mLayoutChoose.setVisibility(View.INVISIBLE);
                mImageBtnUpDown.setImageResource(R.drawable.range_down);
			      
		    	  
			          
			       
			}

};


    /**
     * Runs on the main thread: message 1 loads and shows the data, and message 2 ends a failed or
     * timed-out load.
     */
    public Handler handler = new Handler() {  
    	
        @Override
        public void handleMessage(Message msg) {  
        	super.handleMessage(msg);   
        //加载数据
        switch (msg.what) {
        case 1:
        	 loadData(mCurDistans);
         	 // Scrolls the list to its last entry after loading.
         	 mListView.setSelection(desStationList.size()-1);
        
        	break;
        case 2:
        	// Marks the fetch as failed, so the next radius choice starts a new search and
        	// loadData shows the failure text.
        	getdatefalse = true;
        	 TispToastFactory.getToast(OtherCityStationActivity.this, getString(R.string.get_data_fail)).show();
        	 
        	 loadView.setVisibility(View.GONE);
       	 	 mAddBtn.setEnabled(true);
        	
        	break;
        }
        
        }
	};
	
	@Override
	protected void onDestroy() {
		// Balances mBMapMan.start() in onCreate; the static flags are reset so the next instance
		// starts fresh.
		mBMapMan.stop();
		firstgetData = true;
		getdatefalse = false;
		super.onDestroy();
	}
	
	
	/**
	 * 加载超时监测
	 * 
	 *
	 */
	class OutTimeListenerThread extends Thread{
		
		 @Override
		 public void run() {
	        
			 // Polls every 200 ms while the loading view is visible and stops once it is hidden;
			 // after more than 60000 ms since startTime it posts message 2 once and exits.
			 while(loadView.getVisibility()==View.VISIBLE){
				 	try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				   if((System.currentTimeMillis()-startTime)>60000){
				
					   Message  message = new Message() ;  
		               message.what = 2;
		               handler.sendMessage(message); 
		               break;
					}
			 }
					
			
		 }	
	}

	
	/**
	 * 判断网络是否连接
	 * 
	 * @return
	 */
	public boolean isConnection()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Any non-null active network counts as a connection; its connected state is not checked.
		return activeNetInfo != null;
	}
	
	}
