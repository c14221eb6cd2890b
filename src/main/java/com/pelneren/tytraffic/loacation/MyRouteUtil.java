/*
 * Keeps a static cache of MyRoute objects loaded from "my_route_table". Each row holds a route's
 * name, start and end coordinates, and the name of a per-route table listing its monitoring point
 * ids. Loading resolves those ids against GeoPointUtil.GetAllPoints for the city, and AddRoute
 * also registers the start and end through InterPointUtil.AddPoint. AddRoute, RemoveRoute and
 * UpdateMyRoute use allRoutes directly, so GetAllRoute, getRouteCont or checkMyRouteExist must
 * have filled it first. Like InterPointUtil, the cache is tagged by city while the route table
 * itself is read whole.
 */
package com.pelneren.tytraffic.loacation;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ixvelor.entity.MonitoringPoints;
import com.ixvelor.helper.DataBaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
 * 功能及功能描述 : 自定义通道的增删改查
 */
public class MyRouteUtil {
	
	/**
	 * Null until the first load. GetAllRoute returns this same list object.
	 */
	private static List<MyRoute> allRoutes = null;
	/**
	 * City id the cached routes were loaded for. The route table is not filtered by it; only the
	 * monitoring point lookup uses it.
	 */
	private static String city = null;
	
	/**
	 * Returns null when the table is missing and an empty list when it has no rows. Rows are matched
	 * by id against the monitoring points of cityId; ids not found there are skipped.
	 */
	private static List<MonitoringPoints> getRouteVideos(final Context c, final String cityid,String videotab)
	{
		List<MonitoringPoints> points = null;
		points = new ArrayList<MonitoringPoints>();
		DataBaseHelper helper = DataBaseHelper.getInstance();
		if (!helper.checkTableExist(videotab)) 
		{
			points = null;
		}
		else
		{
			Cursor cursor = helper.select(null, videotab);
			List<MonitoringPoints> allpoints = GeoPointUtil.GetAllPoints(c, cityid);
			if(cursor == null || cursor.getCount()==0)
			{
				Log.i("TYTRAFFIC","MyRouteUtil.GetAllPoints cursor is null");
			}
			else
			{
				if(cursor.getCount() >0)
				{
					// Each stored id is compared against every point of the city, so the result
					// follows table row order. An id that matches nothing adds nothing.
					while(cursor.moveToNext())
					{
						String vid = cursor.getString(cursor.getColumnIndex("id"));
						Iterator<MonitoringPoints> iter = allpoints.iterator();
						while (iter.hasNext())
						{
							MonitoringPoints point = iter.next();
							if(point.getId().equals(vid))
							{
								points.add(point);
							}
						}
						
						
					}
				}
				if (cursor != null 
						&& !cursor.isClosed()) {
					cursor.close();
				}
			}
			
		}
		

		return points;
	}
	
	/**
	 * Inserts each point's id unless a row with that id already exists, so duplicates in the list
	 * end up stored once. The loop stops at the first point if the table is missing.
	 */
	private static void saveVideoIds(DataBaseHelper helper,String tableName,List<MonitoringPoints> points)
	{
		Cursor cursor;
		Map<String, String> params = new HashMap<String, String>();
		Iterator<MonitoringPoints> iter = points.iterator();
		while (iter.hasNext())
		{
			MonitoringPoints p = iter.next();
			String id = p.getId();
			params.put("id", id);
			// Checked on every iteration, but it can only fail on the first one, since nothing
			// here drops the table.
			if (!helper.checkTableExist(tableName)) 
				break;
			cursor = helper.select(params, tableName);
			if (cursor != null) 
			{
				if (cursor.getCount() > 0) 
				{
					cursor.close();
					continue;
				} 
				else 
				{
					cursor.close();
				}
			}
			helper.insert(params, tableName);
			params.clear();
		}
	}
	
	//检查是否有同名的路线
	public static boolean checkRouteExistSameName(String name)
	{
		if (allRoutes == null || allRoutes.size()==0)
			return false;
		if (name == null)
			return false;
		for (int i=0;i<allRoutes.size();i++)
		{
			if (name.equals(allRoutes.get(i).getName()))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Loads only when the cache is still null. A cache for another city is counted as it stands.
	 */
	public static int getRouteCont(final Context c, final String cityId)
	{
		if (allRoutes == null)
			GetAllRoute(c, cityId);
		return allRoutes.size();
	}
	
	public static List<MyRoute> GetAllRoute(final Context c, final String cityId)
	{
		Cursor cursor = null;
		if (allRoutes !=null && city != null && city.equals(cityId))
			return allRoutes;
		
		// The city is set before reading, so a missing table, an empty table or a failed load
		// stays cached as an empty or partial list.
		city = cityId;
		allRoutes = new ArrayList<MyRoute>();
		
		String tablename = "my_route_table";
		try 
		{
			DataBaseHelper helper = DataBaseHelper.getInstance();
			if (!helper.checkTableExist(tablename)) return allRoutes;
			
			
			cursor = helper.select(null, tablename);
			
			if(cursor == null || cursor.getCount()==0)
			{
				Log.i("TYTRAFFIC","MyRouteUtil.GetAllPoints cursor is null");
				return allRoutes;
			}
			
			if(cursor.getCount() >0)
			{
				while(cursor.moveToNext())
				{
					MyRoute route = new MyRoute();
					InterestPoint start = new InterestPoint();
					InterestPoint end = new InterestPoint();
					
					route.setId(cursor.getString(cursor.getColumnIndex("id")));
					route.setName(cursor.getString(cursor.getColumnIndex("name")));
					route.setVideoTab(cursor.getString(cursor.getColumnIndex("videotab")));
					// The endpoints get coordinates only; their names and ids stay null.
					// Unparsable text throws into the catch below, which ends the load with the
					// routes read so far.
					start.setLat(Float.valueOf(cursor.getString(cursor.getColumnIndex("sxpos"))));
					start.setLng(Float.valueOf(cursor.getString(cursor.getColumnIndex("sypos"))));
					end.setLat(Float.valueOf(cursor.getString(cursor.getColumnIndex("expos"))));
					end.setLng(Float.valueOf(cursor.getString(cursor.getColumnIndex("eypos"))));
					
					// This is null when the route's video table does not exist, so code reading
					// the points must allow for that.
					route.setPoints(getRouteVideos(c,cityId,route.getVideoTab()));
					route.setStart(start);
					route.setEnd(end);
					allRoutes.add(route);
				}
			}
			
		} 
		catch (Exception e) 
		{
			Log.i("TYTRAFFIC","MyRouteUtil.GetAllRoutes Exception");
		}
		finally
		{
			if(cursor!=null && !cursor.isClosed())
			   {
				cursor.close();
			   }
		}
		
		return allRoutes;
		
	}
	
	public static boolean checkMyRouteExist(final Context c, final String cityId,MyRoute route)
	{
		boolean ret = false;

		if (allRoutes == null)
			GetAllRoute(c,cityId);
		int count = allRoutes.size();
		for (int i=0;i<count;i++)
		{
			if (route.getId().equals(allRoutes.get(i).getId()))
			{
				ret = true;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Inserts a new row without checking for an existing id; use checkMyRouteExist first to avoid
	 * duplicate rows. Requires the cache to be loaded and the start, end and points to be
	 * non-null.
	 */
	public static boolean AddRoute(final Context c,final String cityId,MyRoute route)
	{
		if( route == null )
			return false;
	
		DataBaseHelper helper = DataBaseHelper.getInstance();
		//表中一个路线对应数据库中的一个记录
		String tablename = "my_route_table";
		Map<String, String> params = new HashMap<String, String>();

		if (!helper.checkTableExist(tablename)) 
		{
		params.put("id", "text");
		params.put("name", "text");
		params.put("sxpos", "text");
		params.put("sypos", "text");
		params.put("expos", "text");
		params.put("eypos", "text");
		params.put("videotab", "text");
		//创建路线记录
		helper.createTable(tablename, params);
		//每个路线保存了一个表的引用，该表保存路段上的监控点
		}
		params.clear();
		params.put("id", route.getId());
		params.put("name", route.getName());
		params.put("sxpos",String.valueOf(route.getStart().getLat()));
		params.put("sypos", String.valueOf(route.getStart().getLng()));
		params.put("expos", String.valueOf(route.getEnd().getLat()));
		params.put("eypos", String.valueOf(route.getEnd().getLng()));
		params.put("videotab", route.getVideoTab());
		
		//给路线表中添加一个记录
		helper.insert(params, tablename);//保存路线
		params.clear();
		// The route's video table is created with a single text id column.
		params.put("id", "text");
		
		//创建路线对应的表
		if (!helper.checkTableExist(route.getVideoTab())) 
		{
			helper.createTable(route.getVideoTab(), params);
		}
		//保存路线上视频点的ID
		saveVideoIds(helper,route.getVideoTab(),route.getPoints());
		
		// AddPoint skips an endpoint whose name is already stored, so shared endpoints are not
		// duplicated.
		InterPointUtil.AddPoint(c,cityId,route.getStart());
		InterPointUtil.AddPoint(c,cityId,route.getEnd());
		
		//将自定义的通道信息与其上的监控点信息放入到内存中去产生一个自定义通道对象存入到链表中去
		List<MonitoringPoints> points = new ArrayList<MonitoringPoints>();
		// The cached route gets its own copy of the points list. Its videoTab is rebuilt as
		// "vids_" plus the id, not taken from the route that was passed in.
		for (int i=0;i<route.getPoints().size();i++)
		{
			points.add(route.getPoints().get(i));
		}
		MyRoute r = new MyRoute(route.getId(),route.getName(),route.getStart(),route.getEnd(),points);
		allRoutes.add(r);

		return true;
	}

	/**
	 * Returns true for any non-null route. MyRoute does not override equals, so the cache entry is
	 * removed only when this is the cached instance itself. AddRoute caches a new object, not the
	 * one it was given.
	 */
	public static boolean RemoveRoute(final Context c,final String cityId, MyRoute route)
	{
		if(route == null)
			return false;
		DataBaseHelper helper = DataBaseHelper.getInstance();
		String tablename = "my_route_table";
		boolean ret = true;
		
		if (helper.checkTableExist(tablename)) 
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", route.getId());
			helper.delete(params, tablename);//删除路线表中
			
			helper.DeleteTable(route.getVideoTab());//删除路段上点表
			
			allRoutes.remove(route);
		}
		
		return ret;
	}
	/**
	 * 更新通道
	 * 不仅要保存通道数据，还要更新本地通道表
	 * */
	public static boolean UpdateMyRoute(final Context c,final String cityId, MyRoute route,List<MonitoringPoints> videos)
	{
		if( route == null)
			return false;
		DataBaseHelper helper = DataBaseHelper.getInstance();
		String tablename = "my_route_table";
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> where = new HashMap<String, String>();
		
		where.put("id", route.getId());
		params.put("name", route.getName());
		params.put("sxpos",String.valueOf(route.getStart().getLat()));
		params.put("sypos", String.valueOf(route.getStart().getLng()));
		params.put("expos", String.valueOf(route.getEnd().getLat()));
		params.put("eypos", String.valueOf(route.getEnd().getLng()));
		params.put("videotab", route.getVideoTab());
		helper.update(where, params, tablename);
		
		//修改路线表中的id列表
		if (videos != null && videos.size() != 0)
		{
			params.clear();
			params.put("id", "text");
			
			if (helper.checkTableExist(route.getVideoTab())) 
			{
				helper.DeleteTable(route.getVideoTab());
			}
			helper.createTable(route.getVideoTab(), params);
			saveVideoIds(helper,route.getVideoTab(),videos);
			
			int count = allRoutes.size();
			
			//更新内存中的路线
			for (int i=0;i<count;i++)
			{
				if(allRoutes.get(i).getId().equals(route.getId()))
				{
					// A route loaded without its video table has no points list yet.
					if (allRoutes.get(i).getPoints() == null)
						allRoutes.get(i).setPoints(new ArrayList<MonitoringPoints>());
					allRoutes.get(i).getPoints().clear();
					allRoutes.get(i).getPoints().addAll(videos);
				}
			}
		}
		
		return true;
	}
	
	//路段中添加一个监控点
	public static boolean AddPoint2MyRoute(final Context c, final String cityId,MyRoute route,MonitoringPoints point)
	{
		boolean ret = false;
		if(route != null)
		{
			DataBaseHelper helper = DataBaseHelper.getInstance();
			Map<String, String> params = new HashMap<String, String>();
			Cursor cursor = null;
			String tablename = "my_route_table";
			
			params.put("id", route.getId());
			cursor = helper.select(params, tablename);
			if(cursor != null && cursor.getCount() != 0)
			{
				// The route-row cursor is closed before the variable is reused for the id lookup.
				cursor.close();
				params.clear();
				params.put("id", point.getId());
				//看看该监控点是否是路线表里的点
				cursor = helper.select(params, route.getVideoTab());
				if(cursor == null || cursor.getCount()==0)
				{
					helper.insert(params, route.getVideoTab());
					route.AddGeoPoint(point);
				}
				
				if (cursor != null && !cursor.isClosed())
				{
					cursor.close();
				}
				ret =  true;
			}
		}
		
		return ret;
	}
	
	//自定义通道删除一个监控点
	public static boolean RemovePointFromMyRoute(final Context c, final String cityId,MyRoute route,MonitoringPoints point)
	{
		boolean ret = false;
		if(route == null)
			return false;
			
		DataBaseHelper helper = DataBaseHelper.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		Cursor cursor = null;
		String tablename = "my_route_table";
		
		if (helper.checkTableExist(tablename))
		{
			params.put("id", route.getId());
			cursor = helper.select(params, tablename);
			if (cursor != null && cursor.getCount() != 0) 
			{
				params.clear();
				params.put("id", point.getId());
				helper.delete(params, route.getVideoTab());
				route.RemoveGeoPoint(point);
				if (cursor != null && !cursor.isClosed())
					cursor.close();
				ret =  true;
			}
		}
		else
		{
			ret = true;
		}
		
		return ret;
	}
	
}
