package com.pelneren.tytraffic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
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
import com.pelneren.tytraffic.adapter.InterPointsAdapter;
import com.pelneren.tytraffic.loacation.InterPointUtil;
import com.pelneren.tytraffic.loacation.InterestPoint;
import com.pelneren.tytraffic.util.Constant;
import com.pelneren.tytraffic.util.TispToastFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图搜索选点：按关键字搜索本城市的地点，结果列在列表上并标在地图上；点中一个地点后，
 * 弹出窗口的按钮选中它（与MyLocActivity相同的extras：title、isRouteSel、isNewRouteActyRun）。
 */
public class GetInPointInMapActivity extends BaseActivity {

	ImageButton mReturnBtn;
	ImageButton mHomeBtn;
	TextView mTitleText;
	String mTitle;
	boolean mIsRouteSel = false; /*标志是用户选择路线起点或终点时运行*/
	boolean mIsNewRouteActyRun = false; /*标志是不是新建路线activity运行*/
	TextView mSearchText;
	Button mSearchBtn;
	View mClearBtn;
	MapView mMapView;
	ListView mSearchList;
	View mSearchingView;
	View mPopView;
	TextView mPopName;
	BMapManager mBMapMan = null;
	MKSearch mSearch;
	List<InterestPoint> mPoints = new ArrayList<InterestPoint>();
	ItemizedOverlay<OverlayItem> mPointOverlay = null;
	/**
	 * Index into mPoints of the point whose window is shown; its select button uses it.
	 */
	int mPointTapIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras the defaults stay: no title, and the point is added as a favourite.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mTitle = bundle.getString("title");
			mIsRouteSel = bundle.getBoolean("isRouteSel");
			mIsNewRouteActyRun = bundle.getBoolean("isNewRouteActyRun");
		}
		setContentView(R.layout.get_interpoint_in_map);
		mReturnBtn = (ImageButton) findViewById(R.id.tow_title_return);
		mHomeBtn = (ImageButton) findViewById(R.id.tow_title_home);
		mTitleText = (TextView) findViewById(R.id.tow_title_text);
		mSearchText = (TextView) findViewById(R.id.search_text);
		mSearchBtn = (Button) findViewById(R.id.search_btn);
		mClearBtn = findViewById(R.id.search_clear_btn);
		mMapView = (MapView) findViewById(R.id.inter_map_view);
		mSearchList = (ListView) findViewById(R.id.inter_search_list);
		mSearchingView = findViewById(R.id.inter_searching_layout);
		if (mTitle != null)
			mTitleText.setText(mTitle + "-" + getString(R.string.menu_search_in_map));
		else
			mTitleText.setText(R.string.menu_search_in_map);
		mSearchText.setHint(R.string.hint_search_in_map);
		if (mIsRouteSel)
			mHomeBtn.setVisibility(View.GONE);
		mSearchList.setDivider(getResources().getDrawable(R.drawable.line_color));
		mSearchList.setDividerHeight(1);
		// The application's shared manager: started here, stopped in onPause, started again in
		// onResume.
		mBMapMan = ((MyApplication) getApplication()).mBMapMan;
		mBMapMan.start();
		mMapView.getController().setZoom(14);
		// Microdegrees: latitude 30.2382, longitude 120.2044, the view before any search.
		mMapView.getController().setCenter(new GeoPoint(30238200, 120204400));
		// After the extras are read, since the window's label depends on mIsRouteSel; mSearch is
		// built in initListener.
		addPopView();
		initListener();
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
		mClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchText.setText("");
			}
		});
		mSearchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only while there is text.
				mClearBtn.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String key = mSearchText.getText().toString().trim();
				// Empty or only spaces: a toast and no search.
				if (key.length() == 0) {
					TispToastFactory.getToast(GetInPointInMapActivity.this, "请输入搜索内容").show();
					return;
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
				// mPoints still holds the previous results until the reply arrives.
				mPopView.setVisibility(View.GONE);
				mSearchList.setVisibility(View.GONE);
				mSearchingView.setVisibility(View.VISIBLE);
				// Asynchronous: the reply comes to onGetPoiResult on the listener below.
				mSearch.poiSearchInCity(Constant.getCityName(), key);
			}
		});
		mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				mSearchList.setVisibility(View.GONE);
				showPopView(pos);
			}
		});
		mSearch = new MKSearch();
		mSearch.init(mBMapMan, new MKSearchListener() {

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				mSearchingView.setVisibility(View.GONE);
				// On failure mPoints and the markers keep the previous results, and the list stays
				// hidden.
				if (error != 0 || res == null || res.getAllPoi() == null) {
					TispToastFactory.getToast(GetInPointInMapActivity.this, "未搜索到相关地点").show();
					return;
				}
				mPoints.clear();
				for (MKPoiInfo poi : res.getAllPoi()) {
					// Each point gets a new random id; the E6 values go back to degrees, e.g.
					// 30238200 gives 30.2382.
					mPoints.add(new InterestPoint(Constant.getRandomId(), poi.name,
							(float) (poi.pt.getLatitudeE6() / 1e6),
							(float) (poi.pt.getLongitudeE6() / 1e6)));
				}
				// Markers and list both come from the same mPoints, so a list position and a
				// marker index name the same point.
				drawPointOverlay();
				mSearchList.setAdapter(new InterPointsAdapter(mPoints, GetInPointInMapActivity.this));
				mSearchList.setVisibility(View.VISIBLE);
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int iError) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
			}
		});
	}

	/**
	 * 把搜索到的地点画到地图上，点一个标记弹出它的窗口
	 */
	private void drawPointOverlay() {
		// Drops the old markers so each search shows only its own.
		if (mPointOverlay != null)
			mMapView.getOverlays().remove(mPointOverlay);
		Drawable marker = getResources().getDrawable(R.drawable.pelneren_mapflag);
		mPointOverlay = new ItemizedOverlay<OverlayItem>(marker, mMapView) {
			@Override
			protected boolean onTap(int index) {
				// index equals the position in mPoints, since items are added in that order.
				showPopView(index);
				return true;
			}
		};
		for (InterestPoint p : mPoints)
			mPointOverlay.addItem(new OverlayItem(p.getLocation(), p.getName(), ""));
		mMapView.getOverlays().add(mPointOverlay);
		// An empty result leaves the map where it is.
		if (mPoints.size() > 0)
			mMapView.getController().animateTo(mPoints.get(0).getLocation());
		// Redraws so the new overlay shows.
		mMapView.refresh();
	}

	private void addPopView() {
		mPopView = getLayoutInflater().inflate(R.layout.map_popview_getpoint_in_map, null);
		mPopName = (TextView) mPopView.findViewById(R.id.map_pop_text_one);
		TextView popLabel = (TextView) mPopView.findViewById(R.id.map_pop_text_two);
		popLabel.setText(mIsRouteSel ? "选择此地点" : "添加为常用点");
		View.OnClickListener getPoint = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopView.setVisibility(View.GONE);
				selectPoint(mPointTapIndex);
			}
		};
		// The bar and the button both select the same point.
		mPopView.findViewById(R.id.map_pop_select_bar_gtpoint).setOnClickListener(getPoint);
		mPopView.findViewById(R.id.map_pop_btn_getpoint).setOnClickListener(getPoint);
		// A null point: the window gets its position only in showPopView.
		mMapView.addView(mPopView, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
		mPopView.setVisibility(View.GONE);
	}

	private void showPopView(int pos) {
		// pos must lie within mPoints; it is a list position or a marker index.
		mPointTapIndex = pos;
		InterestPoint p = mPoints.get(pos);
		MapView.LayoutParams geoLP = (MapView.LayoutParams) mPopView.getLayoutParams();
		geoLP.point = p.getLocation();
		mPopName.setText(p.getName());
		mMapView.getController().animateTo(p.getLocation());
		// Applies the new point; changing geoLP alone doesn't move the window.
		mMapView.updateViewLayout(mPopView, geoLP);
		mPopView.setVisibility(View.VISIBLE);
	}

	private void selectPoint(int pos) {
		choosePoint(this, mPoints.get(pos), mIsRouteSel, mIsNewRouteActyRun);
	}

	/**
	 * 选中地点：选路线起终点时返回或新建路线，否则添加为常用点
	 */
	static void choosePoint(Activity a, InterestPoint p, boolean isRouteSel, boolean isNewRouteActyRun) {
		if (!isRouteSel) {
			int ret = InterPointUtil.AddPoint(a, Constant.getCityId(), p);
			// 0 means added, -1 failed, and any other value is taken as already there.
			if (ret == 0)
				TispToastFactory.getToast(a, "添加常用点成功").show();
			else if (ret == -1)
				TispToastFactory.getToast(a, "添加常用点失败").show();
			else
				TispToastFactory.getToast(a, "该常用点已经存在").show();
			return;
		}
		Intent intent = new Intent();
		// InterestPoint goes as an extra, so it must be Parcelable or Serializable.
		intent.putExtra("interPoint", p);
		// When the route screen started this one for a result, the point goes back to it;
		// otherwise a new route screen opens with it.
		if (isNewRouteActyRun)
			a.setResult(RESULT_OK, intent);
		else {
			intent.setClass(a, NewRouteActivity.class);
			a.startActivity(intent);
		}
		// Both route cases close this screen.
		a.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen even while the window or list is showing.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Stops the shared map manager while this screen is hidden.
		mBMapMan.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Starts the manager again before the map shows.
		mBMapMan.start();
		super.onResume();
	}
}
