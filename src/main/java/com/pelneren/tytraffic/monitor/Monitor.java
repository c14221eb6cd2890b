/*
 * Fetches the full list of video monitoring points from a web service and caches it in a local
 * all_monitor_table. It also keeps a recent_see_monitor table of viewed points, keyed by puid with
 * a view time. getAllMonitorAsy runs GetAllMonitorTask: its background step calls
 * getAllMonitoringPointsList, and its post step rebuilds the table, resets GeoPointUtil's table
 * for the current city and notifies the hosting activity's handler. The diskIsNotEnough flag is
 * the state shared between those two steps. saveRecentSeeMonitor records a view, and getRecentList
 * joins both tables to list the latest ten viewed points with their names.
 */
package com.pelneren.tytraffic.monitor;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.ixvelor.entity.MonitoringPoints;
import com.ixvelor.helper.DataBaseHelper;
import com.ixvelor.intnet.MyAsyncTask;
import com.ixvelor.intnet.Parameters;
import com.ixvelor.webservice.WebService4MonitorPoints;
import com.ixvelor.webservice.parser.JsonParser4MonitorPoints;
import com.pelneren.tytraffic.activity.BaseActivity;
import com.pelneren.tytraffic.activity.HangZhouTong;
import com.pelneren.tytraffic.activity.mainActivity;
import com.pelneren.tytraffic.collection.RecentMonitorCollection;
import com.pelneren.tytraffic.loacation.GeoPointUtil;
import com.pelneren.tytraffic.util.Constant;
import com.pelneren.tytraffic.util.TispToastFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Monitor {
	
	
	public static final String NEMO_TAG = "nemotest  in Monitor========";
	/**
	 * The background fetch sets this on an IOException, and onPostExecute reads it to show a
	 * toast. Nothing in this class sets it back to false.
	 */
	private boolean  diskIsNotEnough = false;
	Context context;
	long startTime,endTime;
	
	/**
	 * getAllMonitorAsy needs context to be a BaseActivity. A non-empty result also needs it to be
	 * a HangZhouTong or a mainActivity. All of these are casts without a check.
	 */
	public Monitor(Context context){
		this.context = context;
	}
	
	public void getAllMonitorAsy(){
		new GetAllMonitorTask((BaseActivity)context,true).execute();
	}
	
	/**
	 * Sends the keyword as the Keyword parameter of getVideoSearchList. An IOException propagates
	 * to the caller here, unlike in getAllMonitoringPointsList.
	 */
	public List<MonitoringPoints> search(String search)throws IOException {
		Log.i("TYTRAFFIC", "search condition:"+search);
		String methodName = "getVideoSearchList";
		ArrayList<Parameters> params = new ArrayList<Parameters>();
		params.add(new Parameters("Keyword", search));
		WebService4MonitorPoints webService = new WebService4MonitorPoints(params, methodName, context);
		return webService.parserTagsToList(new JsonParser4MonitorPoints());
	}
	
	//get all monitor
	public List<MonitoringPoints> getAllMonitoringPointsList(){			
		Log.i("TYTRAFFIC", "monitioris getmessage------------------");
		String methodName = "getVideoAllList";
		ArrayList<Parameters> params = new ArrayList<Parameters>();
		WebService4MonitorPoints webService = new WebService4MonitorPoints(params, methodName, context);
		webService.setUseCache(false);
		List<MonitoringPoints> datalist = null;
		// Returns null on any failure. An IOException also raises diskIsNotEnough, while other
		// exceptions are dropped without a trace.
		try {
		JsonParser4MonitorPoints parser = new JsonParser4MonitorPoints();	
		datalist = webService.parserTagsToListFromService(parser);
		Log.i("get allvideo from net","get allvideo from net");
		}catch (IOException e) {
			e.printStackTrace();
            diskIsNotEnough=true;
		}
		catch (Exception e) {
		}
		return datalist;
	}
	
	 class GetAllMonitorTask extends MyAsyncTask<String, String, List<MonitoringPoints>>{
        public GetAllMonitorTask(BaseActivity ctx,boolean isDialogShowAway) {
            super(ctx,isDialogShowAway);
        }
        @Override
        protected void onPreExecute() {  
        }
     
        @Override
        protected List<MonitoringPoints> doInBackground(String... params) {
        	// Runs on the worker thread and may set diskIsNotEnough, which onPostExecute reads
        	// after this returns.
        	return getAllMonitoringPointsList();
       }
        
        @Override
        protected void onPostExecute(List<MonitoringPoints> result) {
        	Log.i("TYTRAFFIC", "getAllMonitoringPointsList onPostExecute ");
        	if(diskIsNotEnough){
        		TispToastFactory.getToast(context, "磁盘空间不足，请清理").show();
        	}
        	// Only a non-empty result replaces the cached table, so a failed or empty fetch keeps
        	// the previous all_monitor_table. On success, HangZhouTong gets message 0 and any
        	// other context gets 5. On failure, mainActivity gets 6 and HangZhouTong gets 0, so
        	// HangZhouTong gets 0 either way.
        	if(result!=null&&result.size()!=0){
        		saveMonitorPointsInTable(result);
        		Log.i("TYTRAFFIC", "----------------"+context.getClass().getName());
        		if(context.getClass().getName().equals("com.pelneren.tytraffic.activity.HangZhouTong")){
        			((HangZhouTong)context).handler.sendEmptyMessage(0);
        		}else{
        			((mainActivity)context).handler.sendEmptyMessage(5);
        		}
        	}else{
        		if(context.getClass().getName().equals("com.pelneren.tytraffic.activity.mainActivity")){
        			((mainActivity)context).handler.sendEmptyMessage(6);
        		}
        		if(context.getClass().getName().equals("com.pelneren.tytraffic.activity.HangZhouTong")){
        			((HangZhouTong)context).handler.sendEmptyMessage(0);
        		}
				Log.i("TYTRAFFIC", "getAllMonitoringPointsList result is null");
        	}
        }
    }
	
	void show(List<RecentMonitorCollection> datalist){
		
		if(datalist == null){
			Log.i("TYTRAFFIC", "datalist == null");
			return;
		}
		for(RecentMonitorCollection mo:datalist){
			Log.i("TYTRAFFIC", "doTest name:"+mo.getMonitorName());
		}
	}
	/**
	 * Drops and recreates all_monitor_table before inserting, so the table holds only the latest
	 * list. GeoPointUtil.resetTable runs only after the insert.
	 */
	private void saveMonitorPointsInTable(List<MonitoringPoints> result){
		if(result == null)
			return;
		DataBaseHelper helper = DataBaseHelper.getInstance();
		if(helper.checkTableExist("all_monitor_table")){
			helper.DeleteTable("all_monitor_table");
		}
		createTableAllMonitor(helper, "all_monitor_table");
		System.out.println("monitor list ---- "+ result);
		if(result!=null)
			helper.insertList(result, "all_monitor_table");
		GeoPointUtil.resetTable(context, Constant.getCityId());
	}

	public void createTableAllMonitor(DataBaseHelper helper,String tabelName){
		Map<String,String> params = new HashMap<String,String>();
		params.put("puid", "text");
		params.put("videoid", "text");
		params.put("monitor_name", "text");
		params.put("status", "text");
		params.put("x", "text");
		params.put("y", "text");
		params.put("link", "text");
		helper.createTable(tabelName,params);
	}
	
	/**
	 * puid is unique, so each monitor has at most one row. For a puid already present,
	 * saveRecentSeeMonitor must update rather than insert.
	 */
	public  void createTableRecentUsedMonitor(DataBaseHelper helper,String tabelName){
		Map<String,String> params = new HashMap<String,String>();
		params.put("time", "integer");
		params.put("puid", "text unique");
		helper.createTable(tabelName, params);
		Log.i("TYTRAFFIC", "createTableRecentUsedMonitor ");
	}
	
	/**
	 * Returns true when recent_see_monitor has a row with this puid. Any exception yields false,
	 * and the cursor is closed on every path.
	 */
	public boolean isCollection(String puid){
		Cursor cursor = null;
		try{
		DataBaseHelper helper = DataBaseHelper.getInstance();
		Map<String, String> params = new HashMap<String,String>();
		params.put("puid", puid);
		cursor = helper.select(params,"recent_see_monitor");
		if(cursor!=null&&cursor.getCount()>0){
			return true;
		}
		}catch(Exception e){
			
		}finally{
			if(cursor!=null&&!cursor.isClosed()){
				cursor.close();
			}
		}
		return false;
	}
	
	/**
	 * Counts rows by stepping through the cursor. A null cursor or an exception gives 0.
	 */
	public int getTableRow(){
		Cursor cursor = null;
		int low = 0;
		try{
		DataBaseHelper dat = DataBaseHelper.getInstance();
		cursor = dat.select(null,"recent_see_monitor");
		if(cursor == null){
			Log.i("TYTRAFFIC", "selectCollectionInfo cursor is null");
		}
		if(cursor != null &&cursor.getCount() > 0 ){
			while(cursor.moveToNext()){
				low ++;
				Log.i("TYTRAFFIC", "getTableRow low++");
			}
			return low;
		}
		}catch(Exception e){
			Log.i("TYTRAFFIC", "selectCollectionInfo Exception");
		}finally{
			if(cursor!=null&&!cursor.isClosed()){
				cursor.close();
			}
		}
		return low;
	}
	
	/**
	 * Creates the table first so isCollection can query it. It then updates the time for a known
	 * puid or inserts a new row. Example: viewing puid A twice leaves one row holding the second
	 * time.
	 */
	public void saveRecentSeeMonitor(String puid){
		DataBaseHelper helper = DataBaseHelper.getInstance();
		createTableRecentUsedMonitor(helper, "recent_see_monitor");
		if(isCollection(puid)){
			// quotes doubled so the value stays inside the SQL string literal
			update("recent_see_monitor","time="+new Date().getTime(),"puid="+"'"+String.valueOf(puid).replace("'", "''")+"'");
			Log.i("TYTRAFFIC", "updateTableRecentUsedMonitor ");
		}else{
			helper.insertTable("recent_see_monitor",puid,new Date().getTime());
			Log.i("TYTRAFFIC", "insertTableRecentUsedMonitor ");
		}
		Log.i("TYTRAFFIC", "after saveRecentSeeMonitor row = "+getTableRow());
	}
	
	/**
	 * Returns null for a null name, and an empty list when that table does not exist. Otherwise
	 * the query always reads recent_see_monitor joined to all_monitor_table, whatever name was
	 * passed.
	 */
	public  List<RecentMonitorCollection> getRecentList(String tabel){
		if(tabel == null){
			Log.i("TYTRAFFIC", "getRecentList tableName is null ");
			return null;
		}
		List<RecentMonitorCollection> datalist = new ArrayList<RecentMonitorCollection>();
		DataBaseHelper helper = DataBaseHelper.getInstance();
		if(!helper.checkTableExist(tabel)){
			return datalist;
		}
		createTableRecentUsedMonitor(helper, tabel);
		// Joins on puid, so only viewed points still present in all_monitor_table appear. Rows are
		// sorted by time descending and limited to 10, giving the ten most recent views.
		Cursor cursor = helper.selectOrderby("recent_see_monitor,all_monitor_table", new String[]{"recent_see_monitor.puid","monitor_name"}, "recent_see_monitor.puid=all_monitor_table.puid", "time desc","10");
	    Log.i("TYTRAFFIC", "cursor.getCount:"+cursor.getCount());
	    if(cursor!=null&&cursor.getCount()>0){
	        while(cursor.moveToNext()){
	        	RecentMonitorCollection recent = new RecentMonitorCollection(context);
	        	Log.i("TYTRAFFIC", "cursor.moveToNext++");
	        	recent.setPuid(cursor.getString(cursor.getColumnIndex("puid")));
	        	recent.setMonitorName(cursor.getString(cursor.getColumnIndex("monitor_name")));
	        	datalist.add(recent);
	        	Log.i("TYTRAFFIC", "puid:"+cursor.getString(cursor.getColumnIndex("puid"))+"monitor_name:"+cursor.getString(cursor.getColumnIndex("monitor_name")));
	        }
		}
	    if(cursor!=null&&!cursor.isClosed()){
			cursor.close();
		}
		return datalist;
	}
	
    /**
     * Concatenates raw SQL, so column and where must already be valid SQL, with values quoted and
     * escaped by the caller as saveRecentSeeMonitor does.
     */
    private void update(String table, String column, String where) {
        String updateSql = "update " + table + " set " + column + " where " + where;
        DataBaseHelper helper = DataBaseHelper.getInstance();
        helper.doSql(updateSql);
    }
}
