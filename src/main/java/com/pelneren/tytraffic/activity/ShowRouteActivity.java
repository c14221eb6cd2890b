/*
 * Shows a route on a map with its camera points, and lets the user switch to a list view, play a
 * camera's video, remove cameras and save the route. onCreate reads the route from the intent and
 * binds the views. initListener then wires the buttons and the search listener. LoadRoute either
 * draws a route that is already computed or starts a driving search whose callback draws it, and
 * addPopView attaches the tap popup. One Handler carries events from the list adapter and the map
 * overlay: arg1 0 deletes the item at index what, and arg1 1 opens the popup for it. initListener
 * must run before LoadRoute, because it creates mHandler and mSearch, which LoadRoute uses.
 */
package com.pelneren.tytraffic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ixvelor.entity.MonitoringPoints;
import com.ixvelor.map.MultipleOverlay;
import com.pelneren.tytraffic.MyApplication;
import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.adapter.ShowRouteVideoAdapter;
import com.pelneren.tytraffic.loacation.MyRoute;
import com.pelneren.tytraffic.loacation.MyRouteUtil;
import com.pelneren.tytraffic.util.Constant;
import com.pelneren.tytraffic.util.Pixel;
import com.pelneren.tytraffic.util.TispToastFactory;
import com.pelneren.tytraffic.video.TytGlobaEye;
import com.pelneren.tytraffic.view.CustomDialog;

/**
 * 显示路线
 */
public class ShowRouteActivity extends BaseActivity {
	
	BMapManager mBMapMan = null;
	MyRoute mMyRoute = null;
	ImageButton mReturnBtn;
	ImageButton mHomeBtn;
	TextView mTitleText;
	MapView mMapview;
	ListView mListView;
	View mChangeViewBtn;
	View mSaveBtn;
	ImageView mChangeBtnImg;
	TextView mChangeBtnText;
	/**
	 * Computed route to draw. For a new route it is taken from CreateNewRouteActivity; otherwise
	 * the driving search callback fills it.
	 */
	MKRoute mMkRoute = null;
	MKSearch mSearch = null;
	View mLoading;
	boolean mIsNewRoute;
	/**
	 * True while the map is visible and the list is hidden; the change-view button flips it.
	 */
	boolean mIsMapShow = true;
	Handler mHandler;
	/**
	 * True while a long-pressed row shows its delete button (mDelBtn); the next item click, or a
	 * touch below the rows, clears it.
	 */
	boolean mIsDelStatus = false;
	ImageButton mDelBtn = null;
	MultipleOverlay mVideoOverlay = null;
	/**
	 * Pixel height covered by the list rows, used to tell whether a touch fell below the last row.
	 */
	int mTouchHeight = 0;
	String mRouteName;
    CustomDialog mDialog;
    View mPopSelectView;
    View mPopSelectView2;
    
	View mPopView = null;
	TextView mPopText1 = null;
    TextView mPopText2 = null;
    TextView mPopText3 = null;
	ImageButton mPopBtn = null;
	ImageButton mPopBtn2 = null;
	/**
	 * Index of the camera whose popup was last opened; the popup's buttons act on this index.
	 */
	int mPointTapIndex = 0;
	
	/**
	 * Set once a route is saved under a new name, so leaving the screen opens RouteActivity before
	 * finishing.
	 */
	boolean isRouteSave = false;
	
	private void setListAdapter(){		
		ShowRouteVideoAdapter adapter = new ShowRouteVideoAdapter(mMyRoute.getPoints(), this, mHandler);
		mListView.setDivider(getResources().getDrawable(R.drawable.line_color));
		mListView.setDividerHeight(1);
		mListView.setAdapter(adapter);
		// Each row is counted as 55dp, plus 52dp extra; for example, 3 cameras give
		// dip2px(3*55+52) = dip2px(217).
		mTouchHeight = Pixel.dip2px(this, mMyRoute.getPoints().size() * 55 + 52);
	}
	
	/**
	 * 开始播放视频
	 * @param pos 列表项将要播放的那一项。
	 */
	private void playVideo(int pos){
		MonitoringPoints point = mMyRoute.getPoints().get(pos);
		TytGlobaEye tyge = new TytGlobaEye(this);
		tyge.startPlay(point.getPuId(), Constant.getCityName(), point.getName(), "null");
	}
	
	/**
	 * 画点覆盖物
	 */
	private void drawPointOverlay(){
		// The old marker overlay is removed first, so that redrawing after a delete does not stack
		// a second set of markers.
		if(mVideoOverlay != null){
			mMapview.getOverlays().remove(mVideoOverlay);
		}
		mVideoOverlay = new MultipleOverlay(this,
				getResources().getDrawable(R.drawable.point_red_unselected), 
				getResources().getDrawable(R.drawable.point_red_unselected),
				mMyRoute.getPoints(), mMapview, mHandler);
		mMapview.getOverlays().add(mVideoOverlay);
		mMapview.refresh();
	}
	
	/**
	 * 删除列表上指定的摄像头
	 * @param pos 被删除的指定的哪个项。
	 */
	private void deleteListItem(int pos){		
		// A route keeps at least one camera: with one point left, the delete is refused with a
		// toast and nothing changes.
		if(mMyRoute.getPoints().size() <= 1){
			TispToastFactory.getToast(this, "线路必须保留至少一个摄像头").show();		
		}else{
			// The delete button belongs to the long-pressed row, so it is hidden before the rows
			// change.
			if(mDelBtn != null) mDelBtn.setVisibility(View.GONE);
			mMyRoute.getPoints().remove(pos);
			((ShowRouteVideoAdapter)mListView.getAdapter()).notifyDataSetChanged();
			// The adapter and the marker overlay both read mMyRoute's point list, so both are
			// refreshed after the removal. The row height is recomputed, and the save button is
			// shown because the route now differs from what was stored.
			drawPointOverlay();
			mTouchHeight = Pixel.dip2px(this, mMyRoute.getPoints().size() * 55 + 52);
			mSaveBtn.setVisibility(View.VISIBLE);
			Log.v("TYTRAFFIC", "=======delete item =" + pos + "=======");
		}		
	}
	
	/**
	 * 加载路线
	 */
	private void showRoute(){
		RouteOverlay routeOverlay = new RouteOverlay(this, mMapview);
    	routeOverlay.setData(mMkRoute);
    	/**
    	 * 加载路线覆盖物，并移动到开始点
    	 */
    	mMapview.getOverlays().clear();
    	mMapview.getOverlays().add(routeOverlay);
    	drawPointOverlay();
    	mMapview.getController().animateTo(mMyRoute.getStart().getLocation());
    	mLoading.setVisibility(View.GONE);
	}
	
	/**
	 * Fills the list, then either draws the known route or requests a driving search between the
	 * route's start and end. The search result arrives later in onGetDrivingRouteResult, which
	 * calls showRoute. The loading view is hidden either by showRoute or on failure.
	 */
	private void LoadRoute(){
		setListAdapter();
		
		if(mMkRoute != null){
			showRoute();
		}else{
			// Without both end points no search can be made, so loading stops here and the map
			// stays on its default center.
			if((mMyRoute.getStart() == null) || mMyRoute.getEnd() == null){
	    		TispToastFactory.getToast(this,"加载失败").show();
	    		mLoading.setVisibility(View.GONE);
	    		return;
			}
	    	/**
	    	 * 开始搜索路线
	    	 */
	    	MKPlanNode start = new MKPlanNode();
			start.pt = mMyRoute.getStart().getLocation();		
			MKPlanNode end = new MKPlanNode();
			end.pt = mMyRoute.getEnd().getLocation();
	    	mSearch.setDrivingPolicy(1);
	    	mSearch.drivingSearch("", start, "", end);
		}		
	}
	
	/**
	 * If the route is not stored yet, asks for a name in an edit dialog and adds the route under
	 * that name. Otherwise it updates the stored route's points directly, with no dialog.
	 */
	private void saveRoute(){
		String text = mMyRoute.getName();
        OnClickListener oklistener = new OnClickListener() {					

			@Override
			public void onClick(View v) {
				String newName = mDialog.getEditText();
				mDialog.dismiss();
				
				// On a duplicate name, a toast is shown and saveRoute runs again. It reopens the
				// dialog pre-filled with the route's unchanged name, and this repeats until a
				// unique name is entered.
				if (MyRouteUtil.checkRouteExistSameName(newName) == false) {// 检查路线添加的时候是否存在相同名字路线			
					// 点击确定
                    mMyRoute.setName(newName);
                    MyRouteUtil.AddRoute(ShowRouteActivity.this,
                    		Constant.getCityId(), mMyRoute);
                    mSaveBtn.setVisibility(View.GONE);
                    // Sets CreateNewRouteActivity's static flag to record that a route was saved.
                    CreateNewRouteActivity.isSaveRoute=true;
                    
                    TispToastFactory.getToast(ShowRouteActivity.this,"保存成功").show();
                    mTitleText.setText(newName);
                    isRouteSave = true;
				} else { // 存在相同名字，提示重名字
					TispToastFactory.getToast(ShowRouteActivity.this,"存在重名路线，请重新命名").show();
                    saveRoute();                               
                }
			}
		};
		if (!MyRouteUtil.checkMyRouteExist(this, Constant
				.getCityId(), mMyRoute)) {			
			mDialog = new CustomDialog(this, CustomDialog.CUSTOM_DLG_TYPE_EDIT, "请输入路线名称", null, text,
                    null, oklistener, null, null);
            mDialog.show();
		} else {
			MyRouteUtil.UpdateMyRoute(this, Constant
					.getCityId(), mMyRoute, mMyRoute.getPoints());
			mSaveBtn.setVisibility(View.GONE);
			TispToastFactory.getToast(this,"保存成功").show();
		}
		
	}
	
	private void initListener(){
		mReturnBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// After a new route has been saved, RouteActivity is started before this screen
				// finishes.
				if(isRouteSave){
					Intent intent = new Intent();
					intent.setClass(ShowRouteActivity.this, RouteActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});
		mHomeBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(ShowRouteActivity.this,mainActivity.class);
                // CLEAR_TOP together with SINGLE_TOP brings an existing mainActivity to the front
                // and closes the activities above it, rather than creating a new instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
			}
		});
		
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				/**
				 * 删除一个覆盖物，或显示点的弹出窗口
				 */
				if(msg.arg1 == 0){
					deleteListItem(msg.what);
				}else if(msg.arg1 == 1){
					// The index is stored before the popup opens, so the popup's play and remove
					// buttons act on the same camera.
					mPointTapIndex = msg.what;
					showPopView(msg.what);
				}
			}
		};
		
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				Log.v("TYTRAFFIC", "======OnItemClickListener====");
				// While in delete mode, the first item click only leaves delete mode; it does not
				// play the video.
				if(mIsDelStatus){
					mIsDelStatus = !mIsDelStatus;
					mDelBtn.setVisibility(View.GONE);
				}else{
					playVideo(pos);
				}										
			}
		});
		
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			// 长按时出现删除按钮。
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int pos, long id) {
				Log.v("TYTRAFFIC", "======OnItemLongClickListener====");
				// The delete button lives inside the row's own layout. It is kept in mDelBtn so
				// that later clicks or touches can hide it.
				ImageButton delBtn = (ImageButton)v.findViewById(R.id.route_video_del);
				delBtn.setVisibility(View.VISIBLE);
				mDelBtn = delBtn;
				mIsDelStatus = true;
				// Returning true consumes the long press, so no item click fires for the same
				// gesture.
				return true;
			}
		});
		
		mListView.setOnTouchListener(new OnTouchListener() {				
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				Log.v("TYTRAFFIC", "======OnTouchListener====");
				if(mIsDelStatus){
					if(e.getAction() == MotionEvent.ACTION_DOWN){
						// A touch that goes down below the last row (y greater than mTouchHeight)
						// cancels delete mode. Returning false still lets the list handle the
						// touch normally.
						if(e.getY() > mTouchHeight){
							mIsDelStatus = !mIsDelStatus;
							mDelBtn.setVisibility(View.GONE);
						}
					}									
				}
				return false;
			}
		});		
		
		mChangeViewBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The button's image and label always name the view it will switch to, not the one
				// currently shown.
				if(mIsMapShow){
					mListView.setVisibility(View.VISIBLE);
					mMapview.setVisibility(View.GONE);
					mChangeBtnImg.
							setImageResource(R.drawable.gray_point);
					mChangeBtnText.setText("地图显示");
				}else{
					mListView.setVisibility(View.GONE);
					mMapview.setVisibility(View.VISIBLE);
                    mChangeBtnImg.
							setImageResource(R.drawable.list_view);
                    mChangeBtnText.setText("列表显示");
				}
				mIsMapShow = !mIsMapShow;
			}
		});
		mSaveBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				saveRoute();
			}
		});
		/**
		 * 搜索结果处理
		 */
		mSearch = new MKSearch();
		 // Only driving route results are handled; the other callbacks are left empty.
		 mSearch.init(mBMapMan, new MKSearchListener() {	     		

			 
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {				
				
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int err) {
				// A nonzero error code shows a toast and hides the loading view, and no route is
				// drawn.
				if (err != 0) {
		                TispToastFactory.getToast(ShowRouteActivity.this, "加载路线失败").show();
		                mLoading.setVisibility(View.GONE);
		                return;
		            }
		            else{ 
		            	// Takes the first route of the first plan in the result.
		            	mMkRoute = res.getPlan(0).getRoute(0);
		            	showRoute();
		            }
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {

			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int iError) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {		

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result,
					int iError) {

			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {			
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {			
			}
	    });    
	}
	
	/**
	 * 添加视频弹出小窗口
	 */
	private void addPopView(){
		// Inflates the popup once and reuses it for every tap. The "查看" bar and its button both
		// play the selected camera, and the "移除" bar and its button both delete it. The popup
		// starts hidden, with no geo point, until showPopView gives it one.
		mPopView = getLayoutInflater().inflate(R.layout.map_popview, null);
		mPopText1 = (TextView)mPopView.findViewById(R.id.map_pop_text1);
		mPopText2 = (TextView)mPopView.findViewById(R.id.map_pop_text2);
		mPopText3 = (TextView)mPopView.findViewById(R.id.map_pop_text3);
		mPopBtn = (ImageButton)mPopView.findViewById(R.id.map_pop_btn);
		mPopBtn2 = (ImageButton)mPopView.findViewById(R.id.map_pop_btn2);
		mPopSelectView = mPopView.findViewById(R.id.map_pop_select_bar);
		mPopSelectView2 = mPopView.findViewById(R.id.map_pop_select_bar2);
		mPopSelectView2.setVisibility(View.VISIBLE);
		mPopBtn.setImageResource(R.drawable.pelneren_canma);
		mPopText2.setText("查看");
		mPopBtn2.setImageResource(R.drawable.delete_list);
		mPopText3.setText("移除");
		mPopSelectView.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				mPopView.setVisibility(View.GONE);
				playVideo(mPointTapIndex);
			}
		});
		
       mPopSelectView2.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
	    	    deleteListItem(mPointTapIndex);
				mPopView.setVisibility(View.GONE);
			}
		});
       
		mPopBtn.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				mPopView.setVisibility(View.GONE);
				playVideo(mPointTapIndex);
			}
		});
		
        mPopBtn2.setOnClickListener(new OnClickListener() {		
        	@Override
			public void onClick(View v) {
    	    	deleteListItem(mPointTapIndex);
				mPopView.setVisibility(View.GONE);
			}
		});
        
		// The popup is anchored at its bottom center, so it sits above the tapped point.
		mMapview.addView(mPopView,
                new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
                		LayoutParams.WRAP_CONTENT,
                		null, MapView.LayoutParams.BOTTOM_CENTER));
		mPopView.setVisibility(View.GONE);		
		mPopView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				mPopView.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 显示视频弹出小窗口
	 * @param pos 视频的索引
	 */
	private void showPopView(int pos){
		// Reuses the popup's existing layout params, moves them to the camera's location and sets
		// its name. updateViewLayout then repositions the popup on the map.
		MapView.LayoutParams geoLP = (MapView.LayoutParams)mPopView.getLayoutParams();
		geoLP.point = mMyRoute.getPoints().get(pos).getLocation();
		mPopText1.setText(mMyRoute.getPoints().get(pos).getName());
		mMapview.updateViewLayout(mPopView, geoLP);
		mPopView.setVisibility(View.VISIBLE);
		mMapview.invalidate();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// For a new route, the already computed route is read from CreateNewRouteActivity's static
		// field, so no second search is needed.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			mIsNewRoute = bundle.getBoolean("isNewRoute");
			if(mIsNewRoute){
				mMkRoute = CreateNewRouteActivity.mMkRoute;
			}
		}		
		// The route arrives as a Serializable extra. It must be present, since its name is read
		// right away.
		mMyRoute = (MyRoute)getIntent().getSerializableExtra("myroute");
		mRouteName = mMyRoute.getName();
		
		setContentView(R.layout.show_route_view);
		
		mBMapMan = ((MyApplication) getApplication()).mBMapMan;
		// The map manager is shared through MyApplication. It is started here and is stopped and
		// restarted in onPause and onResume.
		mBMapMan.start();
		mReturnBtn = ((ImageButton)findViewById(R.id.tow_title_return));
		mHomeBtn = ((ImageButton)findViewById(R.id.tow_title_home));
		mTitleText = ((TextView)findViewById(R.id.tow_title_text));
		mListView = (ListView)findViewById(R.id.show_route_list);
		mMapview = (MapView)findViewById(R.id.show_route_map);
		mChangeViewBtn = findViewById(R.id.change_view_btn);
		mSaveBtn = findViewById(R.id.save_route_btn);
		mChangeBtnImg = (ImageView)findViewById(R.id.change_view_btn_img);
		mChangeBtnText = (TextView)findViewById(R.id.change_view_btn_text);  	        
        mLoading = findViewById(R.id.show_route_loading);
        /**
		 * 启用内置的缩放控件
		 */
		mMapview.setBuiltInZoomControls(true);
		/**
		 * 实时路况
		 */
		mMapview.setTraffic(true);
		mMapview.setAlwaysDrawnWithCacheEnabled(true);
		 //设置缩放级别
		mMapview.getController().setZoom(14);
		mMapview.getController().setCenter(new GeoPoint(30238200, 120204400));
		// The save button shows only for a new route that has not been stored yet; existing or
		// already stored routes hide it.
		if(!mIsNewRoute || MyRouteUtil.checkMyRouteExist(this, Constant
				.getCityId(), mMyRoute)){
			/**
			 * 不是新创建的路线或者此路线已经被保存，那么保存按钮应该隐藏！
			 */
			mSaveBtn.setVisibility(View.GONE);
		}
		// The screen opens on the map; the list stays hidden until the change-view button is
		// pressed.
		mListView.setVisibility(View.GONE);
		mTitleText.setText(mRouteName);
		initListener();
		LoadRoute();
		addPopView();
	}

	@Override
	protected void onPause() {
		// The map manager is stopped while the screen is paused; onResume starts it again.
		mBMapMan.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mBMapMan.start();
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back acts like the return button: it opens RouteActivity after a save, then finishes.
		// super.onKeyDown still runs afterward.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isRouteSave){
				Intent intent = new Intent();
				intent.setClass(ShowRouteActivity.this, RouteActivity.class);
				startActivity(intent);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
