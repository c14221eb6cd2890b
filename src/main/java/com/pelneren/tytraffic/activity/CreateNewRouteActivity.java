/*
 * Runs a driving-route search between the start and end points passed in the launching intent,
 * then lists each returned route with the monitoring points found near it. onCreate reads both
 * points, starts the shared map manager and calls initListener, which creates mSearch, before
 * issuing the search. The listener's driving result either shows a toast or fills mSchemeList and
 * mMkRouteList side by side through createRoutes. A message on mHandler whose what is a row index
 * publishes that MKRoute in the static mMkRoute and opens ShowRouteActivity, while the static
 * isSaveRoute decides whether leaving asks for confirmation.
 */
package com.pelneren.tytraffic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKRoutePlan;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ixvelor.entity.MonitoringPoints;
import com.pelneren.tytraffic.MyApplication;
import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.adapter.NewRouteListAdapter;
import com.pelneren.tytraffic.loacation.GeoPointUtil;
import com.pelneren.tytraffic.loacation.InterestPoint;
import com.pelneren.tytraffic.loacation.MyRoute;
import com.pelneren.tytraffic.util.Constant;
import com.pelneren.tytraffic.util.Pixel;
import com.pelneren.tytraffic.util.TispToastFactory;
import com.pelneren.tytraffic.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建新路线
 */
public class CreateNewRouteActivity extends BaseActivity {

	/**
	 * Assigned just before ShowRouteActivity starts, so the selected MKRoute is reachable through
	 * this static field rather than through the intent.
	 */
	public static MKRoute mMkRoute = null;// 选中查看的路线
	/**
	 * Static, so it outlives this instance; when true, Back and Home leave without the dialog and
	 * reset it to false.
	 */
	public static boolean isSaveRoute = false;// 是否已保存路线标识
	
	TextView mTitleText;
	ImageButton mReturnBtn;
	ImageButton mHomeBtn;
	ListView mListView;
	View mLoading;
	
	String mRouteName;
	InterestPoint mStartPos = null;
	InterestPoint mEndPos = null;
	MKSearch mSearch;
	CustomDialog mDialog;
	/**
	 * Kept parallel to mSchemeList: index i in both lists refers to the same route, and
	 * handleMessage reads both with one index.
	 */
	List<MKRoute> mMkRouteList;
	List<MyRoute> mSchemeList;
	Handler mHandler;
	BMapManager mBMapMan = null;
	
	/**
	 * Collects the city's monitoring points lying within radius 500 of any polyline vertex or step
	 * point of the route; returns an empty list when the city has no points.
	 */
	private List<MonitoringPoints> getVideoList(MKRoute route) {
		List<MonitoringPoints> points = new ArrayList<MonitoringPoints>();

		// 返回路线首尾中的所有点位
		int segmentCount = route.getArrayPoints().size();
		String cityCode = Constant.getCityId();
		// This working list shrinks through removeAll below, so a point already matched is not
		// tested against later vertices and is added at most once.
		List<MonitoringPoints> allpoints = GeoPointUtil.GetAllPointsClone(this, cityCode);
		if (null == allpoints || allpoints.size() == 0) {
			Log.v("TYTRAFFIC", "all moniter point is null or count=0");
			return points;
		}
		
		for (int i = 0; i < segmentCount; i++) {
			
			int vertexCount = route.getArrayPoints().get(i).size();
			List<GeoPoint> segment = route.getArrayPoints().get(i);
			for (int k = 0; k < vertexCount; k++) {
				
				GeoPoint p = segment.get(k);
				// The rectangle test narrows the candidates before the round-area test; E6
				// coordinates become degrees as floats, e.g. 30274000 / 1E06 = 30.274.
				List<MonitoringPoints> pointsSearch = GeoPointUtil.GetPointsInRectArea((float)(p.getLatitudeE6()/1E06), (float)(p.getLongitudeE6()/1E06), 500, allpoints);
				if (null == pointsSearch || pointsSearch.size() == 0) {
					continue;
				}
				pointsSearch = GeoPointUtil.GetPointsInRoundArea((float)(p.getLatitudeE6()/1E06), (float)(p.getLongitudeE6()/1E06), 500, pointsSearch, null);
				if (null == pointsSearch || pointsSearch.size() == 0) {
					continue;
				}	
				points.addAll(pointsSearch);
				allpoints.removeAll(pointsSearch);
			}
		}
		
		// Step points are checked too, catching points near them that no vertex matched.
		int stepCount = route.getNumSteps();
		for (int i = 0; i < stepCount; i++) {
			
			GeoPoint p = route.getStep(i).getPoint();
			List<MonitoringPoints> pointsSearch = GeoPointUtil.GetPointsInRectArea((float)(p.getLatitudeE6()/1E06), (float)(p.getLongitudeE6()/1E06), 500, allpoints);
			if (null == pointsSearch || pointsSearch.size() == 0) {
				continue;
			}
			pointsSearch = GeoPointUtil.GetPointsInRoundArea((float)(p.getLatitudeE6()/1E06), (float)(p.getLongitudeE6()/1E06), 500, pointsSearch, null);
			if (null == pointsSearch || pointsSearch.size() == 0) {
				continue;
			}	
			points.addAll(pointsSearch);
			allpoints.removeAll(pointsSearch);
		}
		
		return points;
    }
	
	/**
	 * Flattens every route of every plan into one row list, e.g. two plans with 1 and 2 routes
	 * give rows 0, 1 and 2; each MyRoute gets a random id, the fixed name, the shared start and
	 * end, and its nearby points.
	 */
	private void createRoutes(MKDrivingRouteResult res) {
		
		// 按位置组织每条路线附带监控点
		mSchemeList = new ArrayList<MyRoute>();
		// 路线方案个数
		int schemeCount = res.getNumPlan();
		mMkRouteList = new ArrayList<MKRoute>();
		
		Log.v("TYTRAFFIC", "scheme count=" + schemeCount);
		for (int i = 0; i < schemeCount; i++) {
			
			MKRoutePlan rplan = res.getPlan(i);
			
			// 方案中的路线总数
			int rcount = rplan.getNumRoutes();
			Log.v("TYTRAFFIC", "=====route count========" + rcount);
			for (int k = 0; k < rcount; k++) {

				MKRoute mkroute = rplan.getRoute(k);
				MyRoute route = new MyRoute(Constant.getRandomId(), "新建路线", mStartPos, mEndPos, getVideoList(mkroute));
				mSchemeList.add(route);
				mMkRouteList.add(mkroute);
			}	
		}
		
		mLoading.setVisibility(View.GONE);
		// The adapter receives mHandler, so it must already exist; initListener creates it before
		// the search is issued.
		mListView.setAdapter(new NewRouteListAdapter(mSchemeList, this, mHandler));
    }
	
	/**
	 * Must run before drivingSearch in onCreate, because mSearch is created and bound to its
	 * listener here.
	 */
	private void initListener() {
		// 返回
		mReturnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!isSaveRoute) {
					// true means the confirmed exit finishes this screen; the Home button passes
					// false to go home instead.
					exitDialog(true);
				} else {
					isSaveRoute = false;
					finish();
				}
			}
		});
		
		// 回到主页
		mHomeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!isSaveRoute) {
					exitDialog(false);
				} else {
					isSaveRoute = false;
					goHome();
				}
			}
		});
		
		// 查看路线
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// msg.what is used as a row index into both parallel lists.
				mMkRoute = mMkRouteList.get(msg.what);
				Intent intent = new Intent();
				intent.putExtra("myroute", mSchemeList.get(msg.what));
				Bundle b = new Bundle();
				b.putBoolean("isNewRoute", true);
				intent.putExtras(b);
				intent.setClass(CreateNewRouteActivity.this, ShowRouteActivity.class);
				startActivity(intent);
			}
		};
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {

				Log.v("TYTRAFFIC", "=========onItemClick=======");
				// Only rows with monitoring points expand; the height toggles between 55dp and
				// 40dp per point plus 105dp, e.g. 3 points give 225dp.
				int count = mSchemeList.get(pos).getPoints().size();
				if (count > 0) {
					AbsListView.LayoutParams param = (AbsListView.LayoutParams)v.getLayoutParams();
					View exView = v.findViewById(R.id.item_expand_view);
					if (exView.getVisibility() == View.VISIBLE) {
						param.height = Pixel.dip2px(CreateNewRouteActivity.this, 55);
						exView.setVisibility(View.GONE);
					} else {

						param.height = Pixel.dip2px(CreateNewRouteActivity.this, 40*count+105);
						exView.setVisibility(View.VISIBLE);
					}
					v.setLayoutParams(param);
				}
			}
		});
		
		mSearch = new MKSearch();
		mSearch.init(mBMapMan, new MKSearchListener() {
			
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
				
			}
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
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
				
			}
			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
				
			}
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int err) {
				
				// A nonzero error leaves the list empty; setting isSaveRoute lets the user leave
				// without the unsaved-route dialog.
				if (err != 0) {
					TispToastFactory.getToast(CreateNewRouteActivity.this, "抱歉，未能计算出有效路线，请重新选择起点和终点再尝试").show();
					mLoading.setVisibility(View.GONE);
					isSaveRoute = true;
				} else {
					createRoutes(res);
				}
			}
			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
				
			}
			@Override
			public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
				
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mStartPos = (InterestPoint)getIntent().getSerializableExtra("startPoint");
		mEndPos = (InterestPoint)getIntent().getSerializableExtra("endPoint");
		setContentView(R.layout.new_route_list);

		mBMapMan = ((MyApplication)getApplication()).mBMapMan;
		// The manager is started here and in onResume and stopped in onPause, pairing with the
		// activity's visible lifetime.
		mBMapMan.start();
		
		mReturnBtn = (ImageButton)findViewById(R.id.tow_title_return);
		mHomeBtn = (ImageButton)findViewById(R.id.tow_title_home);
		mTitleText = (TextView)findViewById(R.id.tow_title_text);
		mListView = (ListView)findViewById(R.id.new_route_list);
		mLoading = findViewById(R.id.new_route_searching);
		
		mTitleText.setText("新建路线");
		
		initListener();
		
		MKPlanNode start = new MKPlanNode();
		MKPlanNode end = new MKPlanNode();
		start.name = mStartPos.getName();
		start.pt = mStartPos.getLocation();
		end.name = mEndPos.getName();
		end.pt = mEndPos.getLocation();
		
		mSearch.setDrivingPolicy(1);
		// The result arrives later in onGetDrivingRouteResult, which hides mLoading in both
		// branches.
		mSearch.drivingSearch("", start, "", end);
	}
	
	@Override
	protected void onPause() {
		mBMapMan.stop();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		mBMapMan.start();
		super.onResume();
	}
    
    /**
     * 按下返回键的操作
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if (!isSaveRoute) {
				exitDialog(true);
			} else {
				isSaveRoute = false;
				finish();
			}
			// Returning true keeps the default Back handling from also finishing the activity
			// while the dialog is shown.
			return true;
		}
		// Only Back is consumed; other keys keep their default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
     * 未保存路线时的退出确认对话框
     * @param backOrHome 是返回还是回到首页
     */
    private void exitDialog(final boolean backOrHome) {
    	
    	// Confirming clears the flag so the next screen starts unsaved, then leaves by the path
    	// chosen through backOrHome.
    	View.OnClickListener oklistener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if (backOrHome) {
					isSaveRoute = false;
					finish();
				} else {
					isSaveRoute = false;
					goHome();
				}
			}
		};
		
		String msg = "你还没有保存任何线路，确定离开吗？";
		// Cancelling only closes the dialog and the user stays on this screen.
		View.OnClickListener clistener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				isSaveRoute = false;
			}
		};
		
		mDialog = new CustomDialog(this, CustomDialog.CUSTOM_DLG_TYPE_MSG, "提示", msg, null, null, oklistener, clistener, null);
		mDialog.show();
	}
}
