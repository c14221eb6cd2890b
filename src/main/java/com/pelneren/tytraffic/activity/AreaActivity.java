/*
 * Shows road conditions on three swipeable pages held in a ScrollLayout: administrative areas,
 * business districts and a nearby-map view. onCreate only starts a GetAreaListTask that reads the
 * area list from cache, and the task's onPostExecute builds the whole screen through initScreen
 * the first time it runs. Pull-to-refresh on either list sets isAreaRefresh or isBussRefresh and
 * reloads with UPDATE_FROM_SERVICE. The update-tips methods then compare the new summed monitor
 * count with the one stored in default SharedPreferences, store the new sum and clear the flag.
 * Page changes arrive through moveTo from the ScrollLayout, and OPEN/CLOSE records go to
 * FlowSubmittingService from onCreate and the back key.
 */
package com.pelneren.tytraffic.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.ixvelor.entity.Area;
import com.ixvelor.entity.Buss;
import com.ixvelor.intnet.Parameters;
import com.ixvelor.service.FlowSubmittingService;
import com.ixvelor.webservice.WebService4Area;
import com.ixvelor.webservice.WebService4Buss;
import com.ixvelor.webservice.parser.JsonParser4Area;
import com.ixvelor.webservice.parser.JsonParser4Buss;
import com.pelneren.tytraffic.MyApplication;
import com.pelneren.tytraffic.R;
import com.pelneren.tytraffic.adapter.BussAdapter;
import com.pelneren.tytraffic.adapter.CityZoneAdapter;
import com.pelneren.tytraffic.util.AnimaitonUtil;
import com.pelneren.tytraffic.util.TispToastFactory;
import com.pelneren.tytraffic.util.UMengUtil;
import com.pelneren.tytraffic.view.MoveListener;
import com.pelneren.tytraffic.view.MyListView;
import com.pelneren.tytraffic.view.MyListView.OnRefreshListener;
import com.pelneren.tytraffic.view.NearVideosView;
import com.pelneren.tytraffic.view.ScrollLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 从首页点击进入看路况的页面；包含行政区域、商圈和附近三个子页面
 */
public class AreaActivity extends BaseActivity implements MoveListener, OnClickListener{
	/**
	 * Replaced with a new adapter on every successful area load, so it always wraps the latest
	 * list.
	 */
	CityZoneAdapter areaAdapter;
	MyListView areaListview = null;
	TextView textView = null;
	ImageView imageBack=null;//返回按钮
	private TextView mTitleTextView;
	private ScrollLayout mScrollView;
	private ImageButton mHomeImageButton;
	private TextView mAdministrativeTextview;
	private TextView mBussTextView;
	private TextView mNearTextView;
	private ImageView mAdministrativeImageView;
	private ImageView mBussImageView;
	private ImageView mNearImageView;
	private ImageView mClearBtn;//清空文本
    private BussAdapter mBussAdapter;
    private MyListView mBussListView;
    private Button mSearchButton;
    private TextView mSearchTextView;
    
    /**
     * Written by getAreaList on the background thread each time it runs; getBussList uses locals
     * of the same names instead.
     */
    String methodName = null ;
    List<Parameters> params = null;
    /**
     * True only from an area pull-to-refresh until showUpdateTips clears it; GetAreaListTask reads
     * it to skip initScreen and to pick the refresh feedback path.
     */
    public boolean isAreaRefresh = false;
    public boolean isBussRefresh = false;
    /**
     * Set by either loader when an IOException is caught. It is cleared only on the first-load
     * path of onPostExecute, after its disk-space toast is shown.
     */
    private boolean diskIsNotEnough = false;
    List<HashMap<String, Object>> list;
    ImageButton mHomeButton;
    /**
     * The "type" intent extra, sent as the AreaType parameter on the first load and on every
     * refresh.
     */
    String type;
    BMapManager mBmapMan;
    NearVideosView mNearView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.new_area_list);

		// A null second argument selects the cache path in getAreaList; the views are built only
		// after this task finishes.
		type = getIntent().getStringExtra("type");
		new GetAreaListTask().execute(type, null);
		
		// startTime is kept so that onKeyDown can report the same start time with the CLOSE
		// record; loginTime defaults to an empty string when it is absent.
		setPreferences = getSharedPreferences("client", MODE_PRIVATE);
		loginTimeString = setPreferences.getString("loginTime", "");
		startTime = System.currentTimeMillis();
		FlowSubmittingService.addActionFile(loginTimeString, String.valueOf(startTime), String.valueOf(startTime),
				"OPEN", "MODULE", "N", "");
		UMengUtil.onEvent(this, "actionRoadCondition");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Runs once, from the first GetAreaListTask result, and assigns the view fields that the other
	 * methods use; list and tab handling before this point would find those fields unset.
	 */
	private void initScreen(){
		findViewById(R.id.pelneren_waitview_layout_id).setVisibility(View.GONE);
		findViewById(R.id.pelneren_arealist_layout_id).setVisibility(View.VISIBLE);
		areaListview = (MyListView) findViewById(R.id.area_list_pelneren);
		areaListview.setOnItemClickListener(listViewOnItemClickListener);
		areaListview.setonRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				isAreaRefresh = true;
				// Refreshes ask for server data rather than cache, and they reuse the type from
				// the intent.
				new GetAreaListTask().execute(type, UPDATE_FROM_SERVICE);
			}
		});
		
		initTitle();
		mScrollView = (ScrollLayout) findViewById(R.id.area_scroll_layout);
		mAdministrativeTextview = (TextView) findViewById(R.id.administrative_text);
		mBussTextView = (TextView) findViewById(R.id.buss_text);
		mNearTextView = (TextView) findViewById(R.id.near_text);
		mAdministrativeImageView = (ImageView) findViewById(R.id.administrative_img);
		mBussImageView = (ImageView) findViewById(R.id.buss_img);
		mNearImageView = (ImageView) findViewById(R.id.near_img);
		mBussListView = (MyListView) findViewById(R.id.buss_list);
		mSearchTextView= (TextView) findViewById(R.id.search_text);
		mSearchButton= (Button) findViewById(R.id.search_btn);
		mClearBtn = (ImageView)findViewById(R.id.search_clear_btn);
		mScrollView.setMoveListener(this);
		mAdministrativeTextview.setOnClickListener(this);
		mBussTextView.setOnClickListener(this);
		mNearTextView.setOnClickListener(this);
		mBussListView.setOnItemClickListener(listViewOnItemClickListener);
		mSearchButton.setOnClickListener(this);
		mSearchTextView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is shown only while the search box holds text, e.g. "a" shows
				// it and "" hides it.
				if(s.toString().length()>0){
					mClearBtn.setVisibility(View.VISIBLE);
				}else{
					mClearBtn.setVisibility(View.GONE);
				}
			}
		});
		
		mClearBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSearchTextView.setText("");
				mClearBtn.setVisibility(View.GONE);
			}
		});
		mBussListView.setonRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				isBussRefresh = true;
				// Marks the business refresh so that GetBussListTask routes the result through
				// BussUpdatetips.
				new GetBussListTask().execute(UPDATE_FROM_SERVICE);
			}
		});	
		
		// The map manager comes from the application and is started before NearVideosView is built
		// with it. The view is inserted at index 2, after the two list pages, so it matches moveTo
		// case 2.
		mBmapMan = ((MyApplication) getApplication()).mBMapMan;
		mBmapMan.start();
		mNearView = new NearVideosView(this, mBmapMan);
		mScrollView.addView(mNearView.mView, 2);
		mNearView.init();
		mNearView.resumeLoc();
	}
	
	

	/**
	 * 监听区域和商圈列表点击事件
	 */
	AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// One listener serves both lists, and the clicked list is told apart by comparing the
			// parent with each list field.
			if(parent == areaListview){
				Area area = (Area)parent.getAdapter().getItem(position);
				// The count string is parsed with Integer.valueOf, so a non-numeric value throws
				// NumberFormatException. A zero count shows a dialog instead of opening
				// RoadActivity.
				int areaMonitorCount = Integer.valueOf(area.getMonitoringPointsCount());
				if (areaMonitorCount == 0) {
					showDialog(area);
				} else {
					Intent intent = new Intent(AreaActivity.this, RoadActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("area", area);
					// The extra key carries the area id, e.g. id "12" gives
					// "area_monitor_count12", so each area gets its own key.
					String areaCountKey = "area_monitor_count" + area.getId();
					intent.putExtra(areaCountKey,Integer.valueOf(area.getMonitoringPointsCount()));
					intent.putExtras(mBundle);
					startActivity(intent);
				}
				
			}else if(parent == mBussListView){
				// The business item is read from the row view's tag, not from the adapter
				// position.
				Buss item = (Buss) v.getTag();
				Intent intent = new Intent(AreaActivity.this, BussMonitorActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("buss", item);
				String bussCountKey = "buss_monitor_count" + item.getBussId();
				intent.putExtra(bussCountKey,Integer.valueOf(item.getBussMonitorCount()));
				intent.putExtras(mBundle);
				
			    Log.i("TYTRAFFIC","item.getBussName():" + item.getBussName());
			    Log.i("TYTRAFFIC","item.getBussId:" + item.getBussId());
				
				startActivity(intent);
			}
			
		}
		
	};
	
	/**
	 * 当行政区域无分监测点时提示操作者假如点击之该区域无信息提示用户
	 * @param area
	 */
	private void showDialog(Area area) {
		// The OK button has an empty handler and only dismisses the dialog.
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("无" + area.getName() + "路况信息")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}
	
	private void initTitle(){
		mTitleTextView = (TextView) findViewById(R.id.title_text);
		mHomeImageButton = (ImageButton) findViewById(R.id.title_home_btn);
		mTitleTextView.setText("看路况");

		mHomeImageButton.setOnClickListener(this);
	}
	
	/**
	 * Runs on the AsyncTask thread. Only the exact UPDATE_FROM_SERVICE string calls the server
	 * parser, and any other value, including null, uses parserTagsToList. On IOException it sets
	 * diskIsNotEnough and returns null.
	 */
	private List<Area> getAreaList(String type,String fromService){
		List<Area> dataList = null;
		methodName = "getAreaList";
		params = new ArrayList<Parameters>();
		params.add(new Parameters("AreaType", type));
		try {
			WebService4Area webService = new WebService4Area(params,methodName, AreaActivity.this);
			if(fromService != null && fromService.equals(UPDATE_FROM_SERVICE)){
				Log.i("TYTRAFFIC", "getAreaList from service");
				dataList = webService.parserTagsToListFromService(new JsonParser4Area());
			}else{
				dataList = webService.parserTagsToList(new JsonParser4Area());
				Log.i("TYTRAFFIC", "getAreaList from cache at first");
			}

		} catch (IOException e) {
			diskIsNotEnough = true;
			e.printStackTrace();
		}
		
		return dataList;
	}
	
	/**
	 * Same cache-or-server choice as getAreaList but with an empty parameter list. An IOException
	 * sets diskIsNotEnough and yields null.
	 */
	public List<Buss> getBussList(String fromService) {
		String methodName = "getBussList";
		List<Buss> list;
		List<Parameters> params = new ArrayList<Parameters>();
		WebService4Buss webService = new WebService4Buss(params,methodName, AreaActivity.this);
		try{
			if(fromService != null && fromService.equals(UPDATE_FROM_SERVICE)){
				list = webService.parserTagsToListFromService(new JsonParser4Buss());
			}else{
				list = webService.parserTagsToList(new JsonParser4Buss());
			}
			
		}catch(IOException e){
			diskIsNotEnough = true;
			list = null;
		}
        
		return list;
	}

	class GetAreaListTask extends AsyncTask<String, Integer, List<Area>>{

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected List<Area> doInBackground(String... params) {
			// params[0] is the area type and params[1] the load mode, so callers must always pass
			// two arguments.
			return getAreaList(params[0],params[1]);
		}
		
		@Override
		protected void onPostExecute(List<Area> result) {
			Log.i("TYTRAFFIC", " AreaActivity  onPostExecute ");
			// Only the first load builds the screen; a refresh result reuses the existing views.
			if(!isAreaRefresh){
				initScreen();
			}
			// For a refresh, a null result goes to showUpdateTips, which shows the failure toast
			// and ends the refresh. On the first load the toast says either disk space or network,
			// depending on diskIsNotEnough.
			if(result == null){
				if(isAreaRefresh){
					showUpdateTips(result);
				}else{
					if(diskIsNotEnough){
						TispToastFactory.getToast(AreaActivity.this, "磁盘空间不足够,请清理!").show();
						diskIsNotEnough = false;
					}else{
						TispToastFactory.getToast(AreaActivity.this, "没有获取到相关数据,网络错误!").show();
					}	
				}
				Log.i("TYTRAFFIC", " onPostExecute result is null ");
			}else{
				if(result != null){
					areaAdapter = new CityZoneAdapter(result,AreaActivity.this);
					areaListview.setAdapter(areaAdapter,"area");
				}
				if( isAreaRefresh ){
					showUpdateTips(result);
				}
				Log.i("TYTRAFFIC", " AreaActivity  onPostExecute end");
			}
		}
	}
	
	class GetBussListTask extends AsyncTask<String, Integer, List<Buss>>{

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected List<Buss> doInBackground(String... params) {
			return getBussList(params[0]);
		}
		
		@Override
		protected void onPostExecute(List<Buss> result) {
			Log.i("TYTRAFFIC", " getBussList  onPostExecute ");
			// The waiting view is swapped for the list whether or not data arrived.
			findViewById(R.id.buss_waitview).setVisibility(View.INVISIBLE);
			findViewById(R.id.buss_linearlayout).setVisibility(View.VISIBLE);			
			if(result == null ){
				if( isBussRefresh){
					BussUpdatetips(result);
				}else{
					if(diskIsNotEnough){
						TispToastFactory.getToast(AreaActivity.this, "磁盘空间不足够,请清理!").show();
						diskIsNotEnough = false;
					}else{
						TispToastFactory.getToast(AreaActivity.this, "没有获取到相关数据,网络错误!").show();
					}
				}
				Log.i("TYTRAFFIC", " onPostExecute result is null ");
			}else{
				// On success the refresh tips run first, then the pull-to-refresh header is closed
				// before the new adapter replaces the old one.
				if( isBussRefresh){
					BussUpdatetips(result);
				}
				mBussListView.onRefreshComplete();
				mBussAdapter = new BussAdapter(result, AreaActivity.this);
				mBussListView.setAdapter(mBussAdapter,"buss");	 
			}
		}
	}
 
	@Override
	public void moveTo(int index,int direction) {
		switch(index){
		case 0:
			onRefreshComplete();
			showAdministrativeImage(direction);
			mNearView.setShowStatus(false);
			break;
		case 1:
			new GetBussListTask().execute("");
			onRefreshComplete();
			showBussImage(direction);
			mNearView.setShowStatus(false);
			break;
		case 2:
			showNearImage(direction);
			mNearView.setShowStatus(true);
			break;
		}
	}
	
	/**
	 * Ends any pull-to-refresh still open on either list when the page changes. Each list is
	 * checked for null before it is used.
	 */
	private void onRefreshComplete(){
		if (mBussListView != null) {
			mBussListView.onRefreshComplete();
		}
		if (areaListview != null) {
			areaListview.onRefreshComplete();
		}
	}
	
	/**
	 * The direction argument is not used; the indicator always slides with the same translation
	 * values.
	 */
	private void showAdministrativeImage(int direction){
		mAdministrativeImageView.startAnimation(AnimaitonUtil.TranslateAnimaiton(1, 0, 0, 0));
		mAdministrativeImageView.setVisibility(View.VISIBLE);
		mBussImageView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Direction 1 hides the near indicator and slides the business indicator with x value 1; any
	 * other direction hides the administrative indicator and uses -1.
	 */
	private void showBussImage(int direction){

		if(direction == 1){
			mNearImageView.setVisibility(View.INVISIBLE);
			mBussImageView.startAnimation(AnimaitonUtil.TranslateAnimaiton(1, 0, 0, 0));
			mBussImageView.setVisibility(View.VISIBLE);
		}else{
			mAdministrativeImageView.setVisibility(View.INVISIBLE);
			mBussImageView.startAnimation(AnimaitonUtil.TranslateAnimaiton(-1, 0, 0, 0));
			mBussImageView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Reached only from page 1, so only the business indicator needs hiding.
	 */
	private void showNearImage(int direction){
		mBussImageView.setVisibility(View.INVISIBLE);
		mNearImageView.startAnimation(AnimaitonUtil.TranslateAnimaiton(-1, 0, 0, 0));
		mNearImageView.setVisibility(View.VISIBLE);
	}

	@Override
	public void cancelMove(int index) {
		
	}

	/**
	 * Tab labels snap the scroll view directly and set all three indicators without animation. The
	 * search button opens SearchMonitorShow, and the home button returns to mainActivity with
	 * CLEAR_TOP and SINGLE_TOP.
	 */
	@Override
	public void onClick(View v) {
		if(v == mAdministrativeTextview){
			Log.i("TYTRAFFIC", "onClick mMystoredTextView");
			mScrollView.snapToScreen(0);
			mNearImageView.setVisibility(View.INVISIBLE);
			mBussImageView.setVisibility(View.INVISIBLE);
			mAdministrativeImageView.setVisibility(View.VISIBLE);
		}else if(v == mBussTextView){
			Log.i("TYTRAFFIC", "onClick mRecentSeeTextView");
			mScrollView.snapToScreen(1);
			mAdministrativeImageView.setVisibility(View.INVISIBLE);
			mNearImageView.setVisibility(View.INVISIBLE);
			mBussImageView.setVisibility(View.VISIBLE);
		}else if(v == mNearTextView){
			mScrollView.snapToScreen(2);
			mAdministrativeImageView.setVisibility(View.INVISIBLE);
			mBussImageView.setVisibility(View.INVISIBLE);
			mNearImageView.setVisibility(View.VISIBLE);
		}else if(v == mSearchButton){
			Log.i("TYTRAFFIC", "mSearchImageButton btn clicked");
			String str = mSearchTextView.getText().toString();
			// toString never returns null here, so in effect only an empty query is rejected with
			// a toast. After a search starts, the box is cleared and loses focus.
			if(str != null&&str.length()!=0){
				Intent intent = new Intent(this, SearchMonitorShow.class);
				intent.putExtra("keywords", str);
				startActivity(intent);
				
				mSearchTextView.setText("");
				mSearchTextView.clearFocus();
			}else{
				Toast.makeText(this, R.string.search_not_null, Toast.LENGTH_SHORT).show();
			}
		}else if(v == mHomeImageButton){
			Intent intent = new Intent(this, mainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}	
	}

	/**
	 * Sums monitoring points over all areas and compares the sum with the last stored sum.
	 * Example: stored 40 and new sum 43 gives the success text + 3 + the new-count text, and 43 is
	 * saved. A sum at or below the stored one gives plain success but is still saved. A null
	 * result shows refresh_fail and saves nothing.
	 */
	private void showUpdateTips(List<Area> result){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AreaActivity.this);  
		// The default of 0 means that on the first refresh every positive sum counts as all new.
		int haveMonitorCount = sharedPreferences.getInt("area_monitor_count", 0);
		int updatedMonitorCount = 0;
		if(result != null){
			for (Area area : result) {
				updatedMonitorCount += Integer.valueOf(area.getMonitoringPointsCount());
			}
			
			Log.i("TYTRAFFIC", "cache haveMonitorCount = " + haveMonitorCount + " updatedMonitorCount=" + updatedMonitorCount);
			if(result != null && updatedMonitorCount > haveMonitorCount){
				TispToastFactory.getToast(AreaActivity.this, 
						getString(R.string.refresh_success)+(updatedMonitorCount - haveMonitorCount)+getString(R.string.new_monitor_count)).show();
			}else{
				TispToastFactory.getToast(AreaActivity.this, getString(R.string.refresh_success)).show();
			}
			
			areaListview.onRefreshComplete();
			isAreaRefresh = false;
			//保存更新监测点的数量
			Editor editor = PreferenceManager.getDefaultSharedPreferences(AreaActivity.this).edit();
			if (result != null) {
				editor.putInt("area_monitor_count", updatedMonitorCount);
			}
			editor.commit();
			return ;
		}
		
		TispToastFactory.getToast(AreaActivity.this, getString(R.string.refresh_fail)).show();
		
		areaListview.onRefreshComplete();
		isAreaRefresh = false;
	}
	
	/**
	 * Mirrors showUpdateTips for business districts. It uses the key "buss_monitor_count", which
	 * is separate from the id-suffixed intent-extra keys, and ends the business list's refresh.
	 */
	public void BussUpdatetips(List<Buss> result) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AreaActivity.this);  
		int haveMonitorCount = sharedPreferences.getInt("buss_monitor_count", 0);
		int updatedMonitorCount = 0;
	
		if(result != null){
			for (Buss buss : result) {
				updatedMonitorCount += Integer.valueOf(buss.getBussMonitorCount());
			}
			
			Log.i("TYTRAFFIC", "buss cache haveMonitorCount = " + haveMonitorCount + " updatedMonitorCount=" + updatedMonitorCount);
			if(result != null && updatedMonitorCount > haveMonitorCount){
				TispToastFactory.getToast(AreaActivity.this, 
						getString(R.string.refresh_success)+(updatedMonitorCount - haveMonitorCount)+getString(R.string.new_monitor_count)).show();
			}else{
				TispToastFactory.getToast(AreaActivity.this, getString(R.string.refresh_success)).show();
			}
			
			mBussListView.onRefreshComplete();
			isBussRefresh = false;
			//保存更新监测点的数量
			Editor editor = PreferenceManager.getDefaultSharedPreferences(AreaActivity.this).edit();
			if (result != null) {
				editor.putInt("buss_monitor_count", updatedMonitorCount);
			}
			editor.commit();
			return ;
		}
		
		TispToastFactory.getToast(AreaActivity.this, getString(R.string.refresh_fail)).show();
		mBussListView.onRefreshComplete();
		isBussRefresh = false;
		
	}

    /**
     * Marker value that selects the server path in both loaders; any other value selects cache.
     */
    public static final String UPDATE_FROM_SERVICE = "update_from_service";
    
    /**
     * Location updates of the near view stop before the activity pauses; the view may still be
     * unset if the first load has not finished.
     */
    protected void onPause() {
		if( mNearView != null ){
			mNearView.pauseLoc();
		}		
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    
    /**
     * Resumes location for the near view. On the very first resume mNearView is still null,
     * because initScreen runs later and calls resumeLoc itself.
     */
    @Override
    protected void onResume() {
    	if( mNearView != null ){
			mNearView.resumeLoc();
		}
    	Log.i("AreaActivity :","enter areaactivity on Resume");
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void finish() {
		// The near view is closed before the activity finishes, and only if initScreen has created
		// it.
		if( mNearView != null ){
    		mNearView.closeView();
		}
    	
    	Log.i("AreaActivity :","enter areaactivity finish");
    	
    	super.finish();
    }
    
    /**
     * Session fields filled in onCreate and read by onKeyDown for the CLOSE record.
     */
    SharedPreferences setPreferences;
	String loginTimeString;
	long startTime=0;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key calls finish and then writes the CLOSE record with the start time from
		// onCreate and the current time. The key event is still passed on to super.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			long tEnd = System.currentTimeMillis();
			FlowSubmittingService.addActionFile(loginTimeString, String.valueOf(startTime), String.valueOf(tEnd),
					"CLOSE", "MODULE", "N", "");	
		}
		return super.onKeyDown(keyCode, event);
	}    
}
