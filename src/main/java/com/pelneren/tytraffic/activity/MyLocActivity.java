/*
 * Shows the user's current address and nearby places as a list, then saves a tapped entry as a
 * common point or returns it as a route endpoint. A valid location fix from the listener made by
 * createLocationListener is turned into a reverse-geocode request on mSearch. onGetAddrResult
 * fills mPoints with the address first and any nearby places after it, then installs the adapter.
 * A tapped row reaches the same branching either through the list's item listener or as a message
 * to mHander, whose what field is the row index. mBMapMan is started in onCreate and onResume and
 * stopped in onPause.
 */
package com.pelneren.tytraffic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.BMapManager;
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
import com.pelneren.tytraffic.MyApplication;
import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.adapter.MyLocAdapter;
import com.pelneren.tytraffic.loacation.InterPointUtil;
import com.pelneren.tytraffic.loacation.InterestPoint;
import com.pelneren.tytraffic.util.Constant;
import com.pelneren.tytraffic.util.TispToastFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyLocActivity extends LocationActivity{

	ImageButton mReturnBtn;
	ImageButton mHomeBtn;
	TextView mTitleText;
	String mTitle;
	boolean mIsRouteSel = false; /*标志是用户选择路线起点或终点时运行*/
	boolean mIsNewRouteActyRun = false; /*标志是不是新建路线activity运行*/
	ListView mListView;
	List<InterestPoint> mPoints;
	LinearLayout mLocatingView;
	Handler mHander;
	BMapManager mBMapMan = null;
	MKSearch mSearch;
	BDLocation bdLocation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras the title stays null and both flags stay false, so the screen runs in
		// add-common-point mode.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			mTitle = bundle.getString("title");
			mIsRouteSel = bundle.getBoolean("isRouteSel");
			mIsNewRouteActyRun = bundle.getBoolean("isNewRouteActyRun");
		}
		setContentView(R.layout.pelneren_my_location);
		mReturnBtn = (ImageButton)findViewById(R.id.tow_title_return);
		mHomeBtn = (ImageButton)findViewById(R.id.tow_title_home);
		mTitleText = (TextView)findViewById(R.id.tow_title_text);
		mListView = (ListView)findViewById(R.id.my_loc_list);
		mLocatingView = (LinearLayout)findViewById(R.id.locating_layout);
		if (mTitle != null)
			mTitleText.setText(mTitle + "-" + "当前位置");
		else
			mTitleText.setText("当前位置");
		mListView.setDivider(getResources().getDrawable(R.drawable.line_color));
		mListView.setDividerHeight(1);
		if (mIsRouteSel)
			mHomeBtn.setVisibility(View.GONE);
		mPoints = new ArrayList<InterestPoint>();
		// The application's map manager must be started before initListener passes it to
		// mSearch.init, so this order matters.
		mBMapMan = ((MyApplication)getApplication()).mBMapMan;
		mBMapMan.start();
		// This handler is given to the adapter; msg.what must be a valid index into mPoints, or
		// get throws.
		mHander = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (!mIsRouteSel)
					addInterpoint(msg.what);
				else {
					//返回选择的点
					Intent intent = new Intent();
					InterestPoint p = mPoints.get(msg.what);
					intent.putExtra("interPoint", p);
					// When called from the new-route screen, the point goes back as the result;
					// otherwise a new NewRouteActivity is started with it. Either way this screen
					// closes.
					if (mIsNewRouteActyRun)
						setResult(RESULT_OK, intent);
					else {
						intent.setClass(MyLocActivity.this, NewRouteActivity.class);
						startActivity(intent);
					}
					finish();
				}
			}
			
		};
		initListener();
	}
	@Override
	   public BDLocationListener createLocationListener(){
		  return new BDLocationListener(){

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				//经纬度都为0时视为定位无效，重新请求
				if (location.getLatitude() == 0 && location.getLongitude() == 0) {
					requestLocation();
				} else{
					// The listener is unregistered before the search starts, so one valid fix
					// gives one reverse-geocode request.
					unRegisterLocationListener();
					bdLocation = location;
				Log.v("TYTRAFFIC", String.format("您当前的位置:\r\n纬度:%f\r\n经度:%f",
							location.getLatitude(), location.getLongitude()));
				// GeoPoint takes microdegrees, so 37.87 becomes 37870000; the int cast drops
				// anything past six decimals.
				GeoPoint pt = new GeoPoint((int)(location.getLatitude()*1000000), (int)(location.getLongitude()*1000000));
				// mSearch is only assigned in initListener, which runs at the end of onCreate.
				mSearch.reverseGeocode(pt);
				  }
			}else {
				// A null fix hides the progress view and shows a toast without retrying.
				mLocatingView.setVisibility(View.GONE);
				TispToastFactory.getToast(MyLocActivity.this, "定位失败，请稍后再试").show();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			
		}
		   };
	   }

	private void initListener() {
		mReturnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mHomeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goHome();				
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				if (!mIsRouteSel)
					addInterpoint(pos);
				else {
					//返回选择的点
					Intent intent = new Intent();
					InterestPoint p = mPoints.get(pos);
					intent.putExtra("interPoint", p);
					if (mIsNewRouteActyRun)
						setResult(RESULT_OK, intent);
					else {
						intent.setClass(MyLocActivity.this, NewRouteActivity.class);
						startActivity(intent);
					}
					finish();
				}			
			}
			
		});
		// The same search object handles only reverse-geocode results; the other callbacks are
		// empty.
		mSearch = new MKSearch();
		mSearch.init(mBMapMan, new MKSearchListener(){

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
				
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {
				
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
				
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {
				
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
			      // Any nonzero error code hides the progress view and leaves the list as it was.
			      if (error != 0) {
			            String str = String.format("错误号：%d", error);
			            TispToastFactory.getToast(MyLocActivity.this, "未搜索到附近信息").show();
			            Log.v("TYTRAFFIC",str);
			    	  mLocatingView.setVisibility(View.GONE);
			    	  return;
			        }
			      // Clearing first means a repeated result replaces the list instead of appending
			      // duplicates; row 0 is always the address itself.
			      mPoints.clear();
			      InterestPoint p = new InterestPoint();
			      p.setId(Constant.getRandomId());
			      p.setName(res.strAddr);
			      // Converts back from microdegrees, e.g. 37870000 / 1e6 = 37.87, then narrows to
			      // float.
			      p.setLat((float) (res.geoPt.getLatitudeE6()/1e6));
			      p.setLng((float)(res.geoPt.getLongitudeE6()/1e6));
			      mPoints.add(p);
			      // A null poiList leaves only the address row.
			      if (res.poiList != null) {
			    	  Iterator<MKPoiInfo> iter = res.poiList.iterator();
			    	  while (iter.hasNext()) {
			    		  MKPoiInfo poi = iter.next();
			    		  InterestPoint p1 = new InterestPoint(
			    				  Constant.getRandomId(), poi.name, 
			    				  (float)(poi.pt.getLatitudeE6()/1e6),
			    				  (float)(poi.pt.getLongitudeE6()/1e6));
			    		  mPoints.add(p1);
			    	  }
			      }
			      // The adapter gets mode 1 when picking a route endpoint and 0 when adding common
			      // points.
			      int mode = 0;
			      if (mIsRouteSel)
			    	  mode = 1;
			      mListView.setAdapter(new MyLocAdapter(mPoints, MyLocActivity.this, mHander, mode));
			      mLocatingView.setVisibility(View.GONE);
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
				
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {
				
			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
				
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {
				
			}
			
		});
		
	}
	/**
	 * Saves mPoints.get(pos) for the current city. A return of 0 means success and the row is
	 * removed. -1 means failure. Any other value is reported as already existing. pos must be a
	 * valid row index.
	 */
	public void addInterpoint(int pos) {
		   int ret = InterPointUtil.AddPoint(this, Constant.getCityId(), mPoints.get(pos));
		   if (ret == 0) {
		       // The row is removed from mPoints before notifyDataSetChanged so that the adapter,
		       // built over this list, redraws without it.
		       mPoints.remove(pos);
		       MyLocAdapter ad = (MyLocAdapter)mListView.getAdapter();
		       ad.notifyDataSetChanged();
		       TispToastFactory.getToast(this, "添加常用点成功").show();
		   }
		   else if (ret == -1) {
		       TispToastFactory.getToast(this, "添加常用点失败").show();
		   }
		   else {
		       TispToastFactory.getToast(this, "该常用点已经存在").show();
		   }
		}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		// Back finishes the activity and still passes the key on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		
		return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Stopping here pairs with the start in onResume so the map manager runs only while this
        // screen is in front.
        mBMapMan.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mBMapMan.start();
        super.onResume();
    }
}
