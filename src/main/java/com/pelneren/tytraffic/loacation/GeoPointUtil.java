/*
 * Keeps a static cache of monitoring points read from all_monitor_table and picks out points near
 * a centre from a point list. GetAllPoints fills allPoints and records city. Later calls reuse the
 * cache until the city code changes or the list is empty, and resetTable forces a reload. The
 * three area filters take any source list, such as the copy from GetAllPointsClone, and use
 * GographyUtil for the bounding box and the distance. They compare x with latitude bounds and y
 * with longitude bounds.
 */
package com.pelneren.tytraffic.loacation;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ixvelor.entity.MonitoringPoints;
import com.ixvelor.helper.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class GeoPointUtil {
	/**
	 * Shared by every caller. GetAllPoints clears and refills this same list, so a list it
	 * returned earlier changes on the next reload.
	 */
	private static List<MonitoringPoints> allPoints = null;
	/**
	 * City code of the last load. It only decides whether to reload, because the query reads every
	 * row whatever the city.
	 */
	private static String city = null;
	/**
	 * Returns a new list holding the same point objects as the cache. Callers may add or remove
	 * entries without touching allPoints, but edits to a point are shared.
	 */
	public static List<MonitoringPoints> GetAllPointsClone(Context c,String cityCode)
	{
		List<MonitoringPoints> datalist = new ArrayList<MonitoringPoints>();
		GetAllPoints(c,cityCode);
		for(int i=0,count=allPoints.size();i<count;i++)
			datalist.add(allPoints.get(i));
		return datalist;
	}
	
	public static void resetTable(Context c, String cityCode){
		// Does nothing when nothing has been loaded yet; otherwise the null cache makes
		// GetAllPoints read the table again.
		if(allPoints!=null){//重置
			allPoints.clear();
			allPoints = null;
			GetAllPoints(c, cityCode);
		}
	}
	public static List<MonitoringPoints> GetAllPoints(Context context,String cityCode)
	{
		Log.i("updateTime", "get allpoint from database");
		// Reloads when the cache is missing or empty or the city code differs. An empty cache is
		// always reread, so a table with no rows is queried on each call.
		if(allPoints == null || city == null ||
				 !city.equals(cityCode) || allPoints.size()<=0){
			DataBaseHelper db = null;
			Cursor cursor = null;
			// city is recorded before the read, so a read that fails after some rows keeps the
			// partial list until the city changes or resetTable runs.
			city = cityCode;
			if(allPoints == null)
				allPoints = new ArrayList<MonitoringPoints>();
			else
				allPoints.clear();
			try
			{
				db = DataBaseHelper.getInstance();
				boolean isTrue = db.checkTableExist("all_monitor_table");
				if ( isTrue == false) {//判断表是否存在
					// A missing table gives an empty list, not null.
					return allPoints;
				}
				
				cursor = db.select(null, "all_monitor_table");
				if(cursor == null)
				{
					Log.i("TYTRAFFIC", "GeoPointUtil.GetAllPoints cursor is null");
					// The caller gets null here, while allPoints stays an empty list, so
					// GetAllPointsClone still copies an empty list.
					return null;
				}
				if(cursor.getCount()>0)
				{
					while(cursor.moveToNext())
					{
						MonitoringPoints monitor = new MonitoringPoints();
						monitor.setId(cursor.getString(cursor.getColumnIndex("videoid")));
						monitor.setName(cursor.getString(cursor.getColumnIndex("monitor_name")));
						monitor.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
						// x and y are stored as text and parsed as floats. A value that does not
						// parse throws, and the catch keeps the points added before it.
						monitor.setX(Float.valueOf(cursor.getString(cursor.getColumnIndex("x"))));
						monitor.setY(Float.valueOf(cursor.getString(cursor.getColumnIndex("y"))));
						monitor.setPuId(cursor.getString(cursor.getColumnIndex("puid")));
						allPoints.add(monitor);
					}
				}
			}catch(Exception e)
			{
				Log.i("TYTRAFFIC", "GeoPointUtil.GetAllPoints Exception"+e);
			}finally
			{
				if(cursor!=null && (!cursor.isClosed()))
				{
					cursor.close();
					cursor = null;
				}
			}
			Log.v("TYTRAFFIC","all video points count="
					+ allPoints.size());
		}
		return allPoints;
	}
	
	public static List<MonitoringPoints> GetPointsInRectArea(float lan_center, float lng_center, int radius,List<MonitoringPoints> sources)
	{
		List<MonitoringPoints> datalist = new ArrayList<MonitoringPoints>();
		// Null or empty sources give null, not an empty list.
		if(sources==null||(sources!=null && sources.size()==0))
		{
			datalist = null;
			return datalist;
		}
		
		// scope is read as min latitude, min longitude, max latitude, max longitude, matching the
		// names used in GetPointInDerict.
		double scope[] = GographyUtil.getAround(lan_center, lng_center, radius);
		
		float  lat1 = (float)scope[0];
		float  lat2 = (float)scope[2];
		float  lng1 = (float)scope[1];
		float  lng2 = (float)scope[3];
		
		//筛选
		for(MonitoringPoints pt:sources)
		{
			float x = pt.getX();
			float y = pt.getY();
			// The bounds are strict, so a point lying exactly on an edge is left out.
			if(x>lat1 && x < lat2 && y>lng1 && y<lng2)
				datalist.add(pt);
		}
		
		return datalist;
	}

	public static List<MonitoringPoints> GetPointsInRoundArea(float lan_center, float lng_center, int radius
			,List<MonitoringPoints> sources,List<String> distans)
	{
		List<MonitoringPoints> datalist = new ArrayList<MonitoringPoints>();
		if(sources==null||(sources!=null && sources.size()==0))
		{
			datalist = null;
			return datalist;
		}
		
		// index counts kept points and is the next free slot in the two parallel arrays. The
		// arrays are sized to sources because at most every point is kept.
		int diff,index=0;
		int[] distanceList = new int[sources.size()];
		int[] pointIndex = new int[sources.size()];
		int length=0;
		for(int i=0;i<sources.size();i++)
		{
			MonitoringPoints pt = sources.get(i);
			float x = pt.getX();
			float y = pt.getY();
			// The distance is cut to an int, so a point at 99.9 with radius 100 is kept as 99.
			diff = (int)GographyUtil.getDistance(lng_center, lan_center, y, x);
			if(diff<radius){
				// Without a distans list, kept points are added in source order and no sorting
				// happens.
				if(distans==null)
				{
					datalist.add(pt);
				}else{
					distanceList[index]=diff;
					pointIndex[index] = i;
					index++;
				}
			}
		}
		
		if(distans!=null)
		{
			length = index;
			//排序
			int temp=0;
			// Bubble sort, ascending by distance, over the first index entries, with pointIndex
			// swapped alongside. For distances 30, 10, 20 at indexes 0, 1, 2, the first pass gives
			// 10, 20, 30 with indexes 1, 2, 0.
			for(int j=index;j>0;j--)
			{
				for(int m=0;m<j-1;m++)
				{
					if(distanceList[m]>distanceList[m+1])
					{
						temp = distanceList[m];
						distanceList[m]=distanceList[m+1];
						distanceList[m+1] = temp;
						
						temp=pointIndex[m];
						pointIndex[m]=pointIndex[m+1];
						pointIndex[m+1]=temp;
					}
					
				}
			}
			
			for(int i=0;i<length;i++)
			{
				datalist.add(sources.get(pointIndex[i]));
				// distans receives one string per returned point in the same order, appended after
				// whatever it already holds.
				distans.add(String.valueOf(distanceList[i]));
			}
		}
		
		return datalist;
	}

	public static MonitoringPoints GetPointInDerict(float lan_center, float lng_center, int radius,
			List<MonitoringPoints> sources,int derict)
	{
		MonitoringPoints item = null;
		if(sources==null||(sources!=null && sources.size()==0))
		{
			item = null;
			return item;
		}
		
		double scope[] = GographyUtil.getAround(lan_center, lng_center, radius);
		
		float  minlat = (float)scope[0];
		float  minlon = (float)scope[1];
		float  maxlat = (float)scope[2];
		float  maxlon = (float)scope[3];
		
		//大致筛选一遍
		List<MonitoringPoints> rectlist = new ArrayList<MonitoringPoints>();
		//derict 取 1-8，对应中心点周围的不同方位
		switch(derict)
		{
			//1.先得到范围内的，再得到范围内距离中心点最近的
			case 1:
				// Cases 1 to 4 keep half of the box on one side of the centre: 1 latitude above, 2
				// longitude below, 3 latitude below, 4 longitude above. Cases 5 to 8 keep a
				// quarter: latitude above with longitude above or below, then latitude below with
				// longitude above or below. Any other derict matches no case and yields null.
				for(MonitoringPoints pt:sources)
				{
					float x = pt.getX();
					
					if(x>lan_center && x<maxlat)
						rectlist.add(pt);
				}
			break;
			case 2:
				for(MonitoringPoints pt:sources)
				{
					float y = pt.getY();
					
					if(y<lng_center && y>minlon)
						rectlist.add(pt);
				}
			break;
			case 3:
				for(MonitoringPoints pt:sources)
				{
					float x = pt.getX();
					float y = pt.getY();
					
					if(x<lan_center && x>minlat)
						rectlist.add(pt);
				}
			break;
			case 4:
				for(MonitoringPoints pt:sources)
				{
					float y = pt.getY();
					
					if(y>lng_center && y<maxlon)
						rectlist.add(pt);
				}
			break;
			case 5:
				for(MonitoringPoints pt:sources)
				{
					float x = pt.getX();
					float y = pt.getY();
					
					if(x>lan_center && x<maxlat&&y>lng_center&&y<maxlon)
						rectlist.add(pt);
				}
			break;
			case 6:
				for(MonitoringPoints pt:sources)
				{
					float x = pt.getX();
					float y = pt.getY();
					
					if(x>lan_center && x<maxlat&&y<lng_center&&y>minlon)
						rectlist.add(pt);
				}
			break;
			case 7:
				for(MonitoringPoints pt:sources)
				{
					float x = pt.getX();
					float y = pt.getY();
					
					if(x>minlat && x<lan_center&&y>lng_center&&y<maxlon)
						rectlist.add(pt);
				}
			break;
			case 8:
				for(MonitoringPoints pt:sources)
				{
					float x = pt.getX();
					float y = pt.getY();
					
					if(x>minlat && x<lan_center&&y<lng_center&&y>minlon)
						rectlist.add(pt);
				}
			break;
				
		}
		//筛选
		if(rectlist.size()!=0)
		{
			// mind holds the smallest distance found so far, with 0 meaning none is chosen yet;
			// only points whose truncated distance is under radius count.
			int mind=0;
			for(MonitoringPoints pt:rectlist)
			{
				float x = pt.getX();
				float y = pt.getY();
				
				// Uses the same argument order as GetPointsInRoundArea: centre longitude and
				// latitude first, then the point's y and x.
				int diff = (int)GographyUtil.getDistance(lng_center, lan_center, y, x);
				if(diff<radius)
				{
					if(mind!=0)
					{
						if(diff<mind)
						{
							mind = diff;
							item = pt;
						}
					}else{
						mind = diff;
						item = pt;
					}
						
				}
			}
			
		}else{
			item = null;
		}
		
		// item stays null when no candidate lies within radius.
		return item;
	}


}
