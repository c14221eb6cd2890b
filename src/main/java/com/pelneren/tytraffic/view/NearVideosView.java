/*
 * Finds traffic cameras near the device's location and shows them either as a list or as markers
 * on a map, with a bottom button to switch between the two. The constructor inflates the layout
 * and builds a location client, and init() then sets up the map and listeners and starts locating.
 * The first non-zero fix stores the position, re-centres the map and calls loadData, which loads
 * the city's points once, filters them by the chosen radius, redraws the map overlays and rebinds
 * the list. Picking a radius in the radio group reruns loadData. Marker taps reach the pop-up
 * through the Handler as messages.
 */
package com.pelneren.tytraffic.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ixvelor.entity.MonitoringPoints;
import com.ixvelor.map.MultipleOverlay;
import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.activity.LocationActivity;
import com.pelneren.tytraffic.adapter.NearVideoAdapter;
import com.pelneren.tytraffic.loacation.GeoPointUtil;
import com.pelneren.tytraffic.util.Constant;
import com.pelneren.tytraffic.util.TispToastFactory;
import com.pelneren.tytraffic.video.TytGlobaEye;

import java.util.ArrayList;
import java.util.List;

public class NearVideosView {

	public View mView;
	ListView mListView;
	MapView mMapView;
	View mBotmView;
	ImageView mBotmImg;
	TextView mBotmText;
	View mLoading;
	ImageButton mAddBtn;
	TextView mNearDist;
	TextView mNoVideoText;
	/**
	 * Static, so every instance shares this flag. The bottom button flips it after swapping list
	 * and map, and closeView only resets it to false without touching either view.
	 */
	public static boolean mIsMapShow = false;
	Handler mHander;
	BMapManager mBMapMan = null;
	BDLocationListener mLocationListener = null;
	LocationClient mLocationClient;
	/**
	 * mPoints holds the cameras inside the current radius and is rebuilt on each search.
	 * mAllPointsClone holds all points of the city and is loaded once, on the first loadData call.
	 */
	List<MonitoringPoints> mPoints = null;
	List<MonitoringPoints> mAllPointsClone = null;
	GeoPoint mLocPoint;
	/**
	 * Distance strings that GetPointsInRoundArea appends while filtering; they are cleared
	 * together with mPoints on each search.
	 */
	public List<String> mPosDistance= null; 
	/**
	 * Radius in metres used by searches, the map circle and the messages. It starts at 500 and is
	 * set by the radio group.
	 */
	public int mCurDistans = 500;
	final int MIN_DISTANS = 500;
	final int MAX_DISTANS = 20000;
	final int DISTANS_SETP = 500;
	public boolean isInit = false;
	Context mCtx;
	View mPopView = null;
	TextView mPopText1 = null;
	TextView mPopText2 = null;
	ImageButton mPopBtn = null;
	View mPopSelectView;
	BDLocation bdLocation;
	MyLocationOverlay myLoc;
	/**
	 * Index into mPoints of the marker tapped last; both pop-up click handlers play this entry.
	 */
	int mSelectPos = 0;
	/**
	 * Set through setShowStatus; when true, loadData shows a toast with the search result.
	 */
	boolean mIsCurShow = false;
	boolean mIsLoction = false;
	long startTime = 0;
	SharedPreferences setPreferences;//本地偏好设置
	String loginTimeString;//登录时间
	LinearLayout mLayoutChoose;
	public RadioGroup mRadioGroupDictance;
	ImageView mImageBtnUpDown;
	TextView mTextDistValue;
    /**
     * radio group点击事件
     */
	private RadioGroup.OnCheckedChangeListener mChangeRadio = new RadioGroup.OnCheckedChangeListener() {
		
		// Maps each radio id to a radius in metres and its label, with "全城" using 20000. An
		// unknown id leaves the radius as it was but still reloads and closes the bar.
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio_500:
				mCurDistans = 500;
				mTextDistValue.setText("500m");
				break;
			case R.id.radio1000:
				mCurDistans = 1000;
				mTextDistValue.setText("1km");
				break;
			case R.id.radio2000:
				mCurDistans = 2000;	
				mTextDistValue.setText("2km");
				break;
			case R.id.radio5000:
				mCurDistans = 5000;
				mTextDistValue.setText("5km");
				break;
			case R.id.radio_all:
				mCurDistans = 20000;	
				mTextDistValue.setText("全城");
				break;
			default:
				break;
			}
			loadData(mCurDistans);
			mLayoutChoose.setVisibility(View.INVISIBLE);
			mImageBtnUpDown.setImageResource(R.drawable.range_down);
		}
	};
	

	/**
	 * Leaves the add button disabled until loadData enables it. It also keeps the radius bar
	 * hidden and builds the location client without starting it; init() must run before any fix
	 * arrives.
	 */
	public NearVideosView(Context context,BMapManager bmgr) {
		mCtx = context;
		mBMapMan = bmgr;
		mView = LayoutInflater.from(mCtx).inflate(R.layout.near_videos_view,
				null);
		mListView = (ListView)mView.findViewById(R.id.near_video_list);
		mMapView = (MapView)mView.findViewById(R.id.near_video_map);
		mBotmView = mView.findViewById(R.id.near_change_view_btn);
		mBotmImg = (ImageView)mView.findViewById(R.id.near_change_view_btn_img);
		mBotmText = (TextView)mView.findViewById(R.id.near_change_view_btn_text);
		mLoading =  mView.findViewById(R.id.near_video_loading);
		mAddBtn = (ImageButton)mView.findViewById(R.id.near_dist_add_btn);
		mAddBtn.setEnabled(false);
		mNearDist = (TextView)mView.findViewById(R.id.near_dist_text);
		mNoVideoText = (TextView)mView.findViewById(R.id.near_no_video_text);
        setPreferences = context.getSharedPreferences("client", Context.MODE_PRIVATE);//取得该Context的偏好文件
        loginTimeString = setPreferences.getString("loginTime", "");
        mLayoutChoose = (LinearLayout) mView.findViewById(R.id.near_dic_choose_bar);
        mLayoutChoose.setVisibility(View.INVISIBLE);
        mRadioGroupDictance = (RadioGroup) mView.findViewById(R.id.radiogroup_distance);
        mRadioGroupDictance.setOnCheckedChangeListener(mChangeRadio);
        mImageBtnUpDown = (ImageView) mView.findViewById(R.id.near_change_dic_upordown_image);
        mTextDistValue = (TextView) mView.findViewById(R.id.near_dist_value);
        // Only creates the client; initListener registers the listener and init starts it.
        initLocationClient();
	}
	
	/**
	 * Shows the radius bar with a 200 ms vertical scale from 0.6 to 0.95 that overshoots. Clearing
	 * the animation at its end lets the bar draw at its normal size again.
	 */
	public void slideview()
	{
		mLayoutChoose.setVisibility(View.VISIBLE);
		ScaleAnimation sa = new ScaleAnimation(1.0f,1.0f,0.6f,0.95f);
		sa.setInterpolator(new OvershootInterpolator());
		sa.setDuration(200);
		sa.setStartOffset(0);
		sa.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				mLayoutChoose.clearAnimation();				
			}
		});
		mLayoutChoose.startAnimation(sa);
	}

	private void changeDist() {
		mLayoutChoose.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Expects bdLocation, mLocPoint and mPoints to be set, which the location callback does before
	 * calling loadData. It clears every overlay, then adds the radius circle, the position marker
	 * and, when there are cameras, the camera markers, in that order.
	 */
	private void drawPointOverlay() {
		if (mMapView.getOverlays() != null) {
			mMapView.getOverlays().clear();
			GraphicsOverlay myOver = new GraphicsOverlay(mMapView);
			myOver.setData(LocationActivity.drawCircle(0x4441b5ff, mLocPoint,
					mCurDistans));
			mMapView.getOverlays().add(myOver);

			myLoc = new MyLocationOverlay(mMapView);
			LocationData locationData = new LocationData();
			locationData.latitude = bdLocation.getLatitude();
			locationData.longitude = bdLocation.getLongitude();
			locationData.direction = bdLocation.getDirection();
			myLoc.setData(locationData);
			mMapView.getOverlays().add(myLoc);
			
			// An empty list adds no camera overlay. The overlay gets mHander, so its taps arrive
			// at the handleMessage in initListener.
			if (mPoints.size() > 0)
			{
				MultipleOverlay mVideoOverlay = new MultipleOverlay(
						mCtx,
						mCtx.getResources().getDrawable(
								R.drawable.point_red_unselected),
						mCtx.getResources().getDrawable(
								R.drawable.point_red_unselected), mPoints, mMapView,
						mHander);
				mMapView.getOverlays().add(mVideoOverlay);
			}
			mMapView.refresh();
		}
	}

	private void searchNearVideo(int distans) {
		// Each search starts empty, so a radius finding none shows none and each distance stays
		// at its camera's row.
		mPoints.clear();
		mPosDistance.clear();
		// Filters in two stages: first the bounding rectangle of the radius, then the circle over
		// the points that remain, which also fills mPosDistance. E6 coordinates are turned back
		// into degrees, e.g. 30238200 / 1E6 = 30.2382.
		if (mAllPointsClone != null && mAllPointsClone.size() > 0 && mLocPoint != null) {

			List<MonitoringPoints> rectPoints = GeoPointUtil
					.GetPointsInRectArea(
							(float) (mLocPoint.getLatitudeE6() / 1E6),
							(float) (mLocPoint.getLongitudeE6() / 1E6),
							distans,
							mAllPointsClone);
			if (rectPoints != null && rectPoints.size() > 0) {
				List<MonitoringPoints> roundPoints = GeoPointUtil
						.GetPointsInRoundArea(
								(float) (mLocPoint.getLatitudeE6() / 1E6),
								(float) (mLocPoint.getLongitudeE6() / 1E6),
								distans, rectPoints,mPosDistance);

				if (roundPoints != null && roundPoints.size() > 0) {
					mPoints.addAll(roundPoints);
				}
			}                                                                       
		}
	}

	/**
	 * Hides the spinner and enables the add button on every call. The lists are created lazily,
	 * and city points are fetched only while mAllPointsClone is still null, so later calls reuse
	 * the first city's data.
	 */
	private void loadData(int distans) {
		mLoading.setVisibility(View.GONE);
		mAddBtn.setEnabled(true);
		if (mPoints == null) {
			mPoints = new ArrayList<MonitoringPoints>();
		}

		if (mAllPointsClone == null) {
			mAllPointsClone = GeoPointUtil.GetAllPointsClone(
					mCtx, Constant.getCityId());
		}
		
		if (mPosDistance == null) {
			mPosDistance = new ArrayList<String>();
		}		

		// With no city points, the search, map and list steps are skipped and only the count texts
		// are updated.
		if (mAllPointsClone != null && mAllPointsClone.size() != 0) {
			searchNearVideo(distans);
			drawPointOverlay();
			// A new adapter is bound on each load, and it receives this view and the handler.
			mListView.setAdapter(new NearVideoAdapter(mPoints, mCtx, this, mHander));
			mListView.invalidate();			
			if(mIsCurShow)
			{
				// Shown only after setShowStatus(true), e.g. "附近500m内，搜索到3个摄像头".
				TispToastFactory.getToast(mCtx, "附近" + mCurDistans + "m内，搜索到" + mPoints.size()
				+ "个摄像头").show();
			}
			if (mPoints.size() == 0) {
				
				mNoVideoText.setText("附近" + mCurDistans + "m内没有摄像头");
				mNoVideoText.setVisibility(View.VISIBLE);
			} else {
				mNoVideoText.setVisibility(View.GONE);
			}
			// With three matches this reads "附近有3个摄像头".
			mNearDist.setText("附近有" + mPoints.size() + "个摄像头");
		} else {
			Log.v("TYTRAFFIC", "all moniter point is null or count=0");
			if (mPoints.size() == 0) {
				mNoVideoText.setText("附近" + mCurDistans + "m内没有摄像头");
				mNoVideoText.setVisibility(View.VISIBLE);
			} else {
				mNoVideoText.setVisibility(View.GONE);
			}
			mNearDist.setText("附近有" + mPoints.size() + "个摄像头");
		}
	}

	/**
	 * pos indexes mPoints, the same list the adapter and the marker overlay receive. The last
	 * argument passed is the literal text "null".
	 */
	private void playVideo(int pos) {
		MonitoringPoints p = mPoints.get(pos);
		 TytGlobaEye tyge =new TytGlobaEye(mCtx);
		 tyge.startPlay(p.getPuId(),Constant.getCityName(),p.getName(),"null");
	}

	/**
	 * Called once from setMap. The pop-up is attached at the bottom centre with no geo point and
	 * starts hidden, and showPopView later anchors it.
	 */
	private void addPopView() {
		mPopView = LayoutInflater.from(mCtx).inflate(R.layout.map_popview, null);
		mPopText1 = (TextView) mPopView.findViewById(R.id.map_pop_text1);
		mPopText2 = (TextView) mPopView.findViewById(R.id.map_pop_text2);
		mPopBtn = (ImageButton) mPopView.findViewById(R.id.map_pop_btn);
		mPopSelectView = mPopView.findViewById(R.id.map_pop_select_bar);
		mPopBtn.setImageResource(R.drawable.pelneren_canma);
		mPopText2.setText("查看");

		// The select bar and the button both hide the pop-up before playing the selected camera.
		mPopSelectView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mPopView.setVisibility(View.GONE);
				playVideo(mSelectPos);
			}
		});

		mPopBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopView.setVisibility(View.GONE);
				playVideo(mSelectPos);
			}
		});
		mMapView.addView(mPopView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));
		mPopView.setVisibility(View.GONE);
		// A tap elsewhere on the pop-up only hides it.
		mPopView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Moves the existing pop-up by setting its layout-param point to the camera's location, then
	 * updates the layout and shows it.
	 */
	private void showPopView(int pos) {
		MapView.LayoutParams geoLP = (MapView.LayoutParams) mPopView
				.getLayoutParams();
		geoLP.point = mPoints.get(pos).getLocation();
		mPopText1.setText(mPoints.get(pos).getName());
		mMapView.updateViewLayout(mPopView, geoLP);
		mPopView.setVisibility(View.VISIBLE);
		mMapView.invalidate();
	}

	/**
	 * Zoom 14 and this fixed centre hold only until the first fix, when the map animates to the
	 * device position.
	 */
	private void setMap() {
		mMapView.setBuiltInZoomControls(true);
		mMapView.setTraffic(true);
		mMapView.setAlwaysDrawnWithCacheEnabled(true);
		mMapView.getController().setZoom(14);
		mMapView.getController().setCenter(new GeoPoint(30238200,  120204400));
		addPopView();
	}

	private void initListener() {	
		mLocationListener = new BDLocationListener() {
			
			@Override
			public void onReceivePoi(BDLocation arg0) {
				
			}
			
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					
					// A 0,0 fix counts as no fix, so another request is made and the client, which
					// scans every 5000 ms, keeps running.
					if (location.getLatitude() == 0 && location.getLongitude() == 0) {
						requestLocation();
						return;
					}
						
					bdLocation = location;
					
			       String strLog = String.format("您当前的位置:\r\n纬度:%f\r\n经度:%f",
	                    location.getLatitude(), location.getLongitude());
	            Log.v("TYTRAFFIC", strLog);
					
					bdLocation = location;
					// Converts degrees to E6 integers, e.g. 30.2382 becomes 30238200.
					mLocPoint = new GeoPoint((int) (location.getLatitude() * 1E6),
							(int) (location.getLongitude() * 1E6));
					mMapView.getController().animateTo(mLocPoint);
					loadData(mCurDistans);

					mIsLoction = true;
					// Locating stops after the first valid fix. Because the client is nulled,
					// later start, request and register calls do nothing.
					stopLocating();
				}else
				{
					// A null location only hides the spinner; the client keeps running.
					mLoading.setVisibility(View.GONE);
				}
			}
		};
		
		registerLocationListener(mLocationListener);
		mBotmView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mIsMapShow) {
					mListView.setVisibility(View.VISIBLE);
					mMapView.setVisibility(View.GONE);
					mBotmImg.setImageResource(R.drawable.gray_point);
					mBotmText.setText("地图显示");					
				} else {
					mListView.setVisibility(View.GONE);
					mMapView.setVisibility(View.VISIBLE);
					mBotmImg.setImageResource(R.drawable.list_view);
					mBotmText.setText("列表显示");
				}
				// Inverts the flag after the views are swapped, so it records which view is now
				// visible.
				mIsMapShow = !mIsMapShow ? true : false;			
			}
		});
		
		mHander = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// arg1 == 1 marks a marker selection, and what carries its index into mPoints.
				if (msg.arg1 == 1) {
					mSelectPos = msg.what;
					showPopView(msg.what);
				}
			}

		};

		mAddBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps the pressed image. On release it toggles the radius bar and its arrow, and
				// returning false lets other touch handling continue.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageButton) v)
							.setImageResource(R.drawable.btn_rangeh);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageButton) v).setImageResource(R.drawable.btn_range);
					if(mLayoutChoose.isShown()){
	                mLayoutChoose.setVisibility(View.INVISIBLE);
	                mImageBtnUpDown.setImageResource(R.drawable.range_down);
					}else{
					 mImageBtnUpDown.setImageResource(R.drawable.range_up);
					changeDist();
					}
				}
				return false;
			}
		});

		// List rows follow the mPoints order, so the row position can be used as the index to
		// play.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int pos, long arg3) {
						playVideo(pos);
					}
				});
	}

	/**
	 * setMap must run first so the pop-up exists before any marker tap. initListener registers the
	 * listener before startLocating so the first fix has a receiver.
	 */
	public void init() {
		setMap();
		initListener();
		isInit = true;
		startLocating();
	}

	/**
	 * Stops the map manager only; the location client is left alone.
	 */
	public void pauseLoc() {
		mBMapMan.stop();
	}

	public void resumeLoc() {
		if (isInit) {
		}
		mBMapMan.start();
	}
	
	public void closeView()
	{
		mIsMapShow = false;
	}
	
	public void setShowStatus(boolean isShow)
	{
		mIsCurShow = isShow;
	}
	
	  // 定位初始化
    private void initLocationClient() {
        // Builds the client only when it is null. It uses high-accuracy mode, bd09ll coordinates
        // and a 5000 ms scan span.
        if (mLocationClient == null) {
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
            option.setCoorType("bd09ll");// 返回百度经纬度坐标
            option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
            option.setProdName(mCtx.getString(R.string.baidu_location_prod_name));
            mLocationClient = new LocationClient(mCtx, option);
        }
    }
    
    public void startLocating() {
        // Does nothing after stopLocating has nulled the client, since only the constructor builds
        // one.
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }
    
    public void stopLocating() {
        // Nulling the client makes every later locating call a no-op for this instance.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }
    
    // 百度定位
    public void requestLocation() {
        // Requests only work on a started client; otherwise the call is logged and ignored.
        if (mLocationClient == null || !mLocationClient.isStarted()) {
            Log.d("LocSDK3", "locClient is null or not started");
            return;
        }
        mLocationClient.requestLocation();
    }

    public void registerLocationListener(BDLocationListener listener) {
        // Does nothing without a client, so registration must happen before stopLocating runs.
        if (mLocationClient != null) {
            mLocationClient.registerLocationListener(listener);
        }
    }
    
    public void unRegisterLocationListener(BDLocationListener listener) {
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(listener);
        }
    }
}
