/*
 * Keeps a static in-memory list of interest points loaded from the "inter_points_table" table
 * through the shared DataBaseHelper. The add and remove methods write to that table and apply the
 * same change to the list. The list is tagged with the city id it was loaded for: GetAllPoints
 * rebuilds it only when it is null or the city differs, and resetAllPoints forces a rebuild. Rows
 * keep latitude and longitude as text in the posx and posy columns and are parsed back to float on
 * load. The table is read whole, with no per-city filter, so cityId only tags the list, and the
 * Context arguments are never read.
 */
package com.pelneren.tytraffic.loacation;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ixvelor.helper.DataBaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
 * 功能及功能描述 : 用于兴趣点的增删改查
 */
public class InterPointUtil{
	
	/**
	 * Null until the first load. GetAllPoints hands out this same list object, so later adds,
	 * removes and resets through this class change what callers already hold.
	 */
	private static List<InterestPoint> allPoints = null;
	/**
	 * City id that allPoints was loaded for. It is compared with equals, so a null cityId never
	 * matches and forces a reload.
	 */
	private static String city = null;
	
	/**
	 * Loads only when the list is still null. If it already holds another city, the size of that
	 * city's list is returned without a reload.
	 */
	public static int getPointCount(Context c, String cityId) {
		if (allPoints == null)
			GetAllPoints(c,cityId);
		return allPoints.size();
	}

	/**
	 * Appends every row to the given list and returns early, adding nothing, if the table is
	 * missing or the select gives no cursor. The cursor is closed in finally on every path.
	 */
	private static void getPoints(final Context c, final String cityId, final List<InterestPoint> points) {
		String tablename = "inter_points_table";
		Cursor cursor = null;
		try 
		{
			DataBaseHelper helper = DataBaseHelper.getInstance();
			if (!helper.checkTableExist(tablename)) return;
			
			cursor = helper.select(null, tablename);
			if(cursor == null)
			{
				Log.i("TYTRAFFIC","InterPointUtil.GetAllPoints cursor is null");
				return;
			}
			if(cursor.getCount() >0)
			{
				while(cursor.moveToNext())
				{
					InterestPoint p = new InterestPoint();
					p.setName(cursor.getString(cursor.getColumnIndex("name")));
					// A null or non-numeric posx or posy throws here. The catch below logs it and
					// stops the loop, so rows read before it stay in the list and the rest are
					// lost.
					p.setLat(Float.valueOf(cursor.getString(cursor.getColumnIndex("posx"))));
					p.setLng(Float.valueOf(cursor.getString(cursor.getColumnIndex("posy"))));
					p.setId(cursor.getString(cursor.getColumnIndex("id")));
					points.add(p);
				}
			}
		}
		catch(Exception e)
		{
			Log.i("TYTRAFFIC","InterPointUtil.GetAllPoints Exception " + e);
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
	}
	
	public static List<InterestPoint> GetAllPoints(final Context c, final String cityId)
	{
		if (allPoints != null && city!=null && city.equals(cityId))
		{
			return allPoints;
		}
		
		// The city is set before loading, so an empty or failed load stays cached for this city
		// until resetAllPoints is called.
		city = cityId;
		allPoints = new ArrayList<InterestPoint>();
		
		getPoints(c,cityId,allPoints);
		
		return allPoints;
	}
	
	/**
	 * clear() also empties any list a caller got from an earlier GetAllPoints. The reload then
	 * builds a new list object.
	 */
	public static void resetAllPoints(final Context c, final String cityId)
	{
		if (allPoints!=null){
			allPoints.clear();
		}
		allPoints = null;
		GetAllPoints(c,cityId);
	}
	
	/**
	 * Linear search by id over the cached list for cityId. Returns null when no point matches.
	 */
	public static InterestPoint getPoint(final Context c, final String cityId, String id)
	{
		InterestPoint p = null;
		GetAllPoints(c,cityId);
		
		
		Iterator<InterestPoint> iter = allPoints.iterator();
		while (iter.hasNext())
		{
			InterestPoint point = iter.next();
			if (point.getId().equals(id))
			{
				p = point;
				break;
			}
		}
		return p;
		
	}
	
	/**
	 * Creates the table if needed, then rewrites name, posx and posy only when a row with the
	 * point's id exists. It returns true for any non-null point, even if no row matched, and it
	 * leaves the cached list untouched.
	 */
	public static boolean UpdatePoint(final Context c,final String cityId, InterestPoint point)
	{
		if (point == null)
			return false;
		String tablename = "inter_points_table";
		Cursor cursor = null;
		DataBaseHelper helper = DataBaseHelper.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("id", "text");
		params.put("name", "text");
		params.put("posx", "text");
		params.put("posy", "text");
		
		if (!helper.checkTableExist(tablename)) {
			helper.createTable(tablename, params);
		} 
		// The same map serves three purposes: first as the column schema, then as the id filter
		// for the select, then as the new values.
		params.clear();
		params.put("id", point.getId());
		cursor = helper.select(params, tablename);
		params.clear();
		if (cursor != null && cursor.getCount() > 0) {
			params.put("name", point.getName());
			params.put("posx", String.valueOf(point.getLat()));
			params.put("posy", String.valueOf(point.getLng()));
			
			Map<String,String> where = new HashMap<String, String>();
			where.put("id",point.getId());
			helper.update(where, params, tablename);
		}
		
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		
		return true;
	}
	
	/**
	 * Returns -1 for null, 1 when a row with the same name already exists (nothing is written),
	 * and 0 after inserting. Duplicates are judged by name, not by id. The clone is what gets
	 * cached, so the caller's object is not the cached instance.
	 */
	public static int AddPoint(final Context c, final String cityId, InterestPoint p)
	{
		int ret = -1;
		if (p == null)
			return ret;
		
		InterestPoint point = p.clone();
		Cursor cursor = null;
		String tablename = "inter_points_table";
		DataBaseHelper helper = DataBaseHelper.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		
		if (!helper.checkTableExist(tablename))
		{
			params.put("id", "text");
			params.put("name", "text");
			params.put("posx", "text");
			params.put("posy", "text");
			
			helper.createTable(tablename, params);
			params.clear();
		}
		
		params.put("name", point.getName());
		//依据兴趣点名字键值判断兴趣点是否已经存在
		cursor = helper.select(params,tablename);
		
		params.put("id", point.getId());
		params.put("posx", String.valueOf(point.getLat()));
		params.put("posy", String.valueOf(point.getLng()));
		
		if((cursor != null) &&(cursor.getCount() != 0))
		{
			ret = 1;
			
		}
		else
		{
			helper.insert(params, tablename);
			// The cached list gains the point only when it is loaded and belongs to cityId.
			// Otherwise the next load picks the point up from the table.
			if (allPoints != null && city != null && city.equals(cityId))
				allPoints.add(point);
			ret = 0;
		}
		if(cursor!=null && !cursor.isClosed())
		    {
			cursor.close();
		    }
		
		return ret;
	}
	
	/**
	 * Calls AddPoint for each point and ignores its result, so points whose name already exists
	 * are skipped without notice.
	 */
	public static void AddPoints(final Context c, final String cityId, List<InterestPoint> points)
	{
		if (points == null || points.size() == 0)
			return;
		Iterator<InterestPoint> itra = points.iterator();
		while (itra.hasNext())
		{
			InterestPoint point = itra.next();
			AddPoint(c,cityId,point);
		}
	}
	
	/**
	 * Returns -1 for null or a missing table, otherwise the value from helper.delete. An exception
	 * is swallowed and leaves ret as it was.
	 */
	public static long RemovePoint(final Context c, final String cityId,InterestPoint point)
	{
		long ret = -1;
		if(point == null)
			return ret;
		String tablename = "inter_points_table";
		try {

			DataBaseHelper helper = DataBaseHelper.getInstance();
			Map<String, String> args = new HashMap<String, String>(); 
			if (!helper.checkTableExist(tablename)) {
				return ret;
			}
			args.put("id", point.getId());
			ret=helper.delete(args, tablename);
			if (allPoints != null && city != null && city.equals(cityId))
				allPoints.remove(point);
			
		} catch (Exception e) {

		}
		return ret;
	}


}
