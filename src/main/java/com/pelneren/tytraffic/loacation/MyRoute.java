/*
 * Holds one user-defined route as a serializable object: id, name, start and end interest points,
 * the monitoring points on it, and the name of the database table that lists those points' ids.
 * The full constructor derives that table name as "vids_" plus the id. The no-arg constructor
 * leaves videoTab and points null, so setPoints must be called before AddGeoPoint or either
 * RemoveGeoPoint. Points are matched by comparing getId with equals.
 */
package com.pelneren.tytraffic.loacation;

import com.ixvelor.entity.MonitoringPoints;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/** 
 * 功能及功能描述 : 一个自定义通道
 */
public class MyRoute implements Serializable  {
	
	private static final long serialVersionUID = 2990891262900699207L;
	//通道的ID
	private String id;
	//通道的名字名称
	private String name;
	//起点和终点
	private InterestPoint start;
	private InterestPoint end;
	//路线上的视频点(监控点)
	private List<MonitoringPoints> points;
	
	//每个路线一个表来存放路线上的监控点 表的名字是vids_id
	private String videoTab;
	
	/**
	 * The list is stored as given, not copied. An id of "7" gives the table name "vids_7".
	 */
	public MyRoute(String id,String name,InterestPoint s,InterestPoint e,List<MonitoringPoints> points)
	{
		this.id = id;
		this.name = name;
		start = s;
		end = e;
		this.points = points;
		this.videoTab = "vids_"+id;
	}
	
	public MyRoute()
	{
		id = null;
		name = null;
		start = null;
		end = null;
		points = null;
	}
	
	public String getVideoTab() {
		return videoTab;
	}

	public void setVideoTab(String videoTab) {
		this.videoTab = videoTab;
	}

	public void setId(String routeId)
	{
		id = routeId;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public InterestPoint getStart() {
		return start;
	}
	
	public void setStart(InterestPoint start) {
		this.start = start;
	}
	
	public InterestPoint getEnd() {
		return end;
	}
	
	public void setEnd(InterestPoint end) {
		this.end = end;
	}
	
	public List<MonitoringPoints> getPoints() {
		return points;
	}
	
	public void setPoints(List<MonitoringPoints> points) {
		this.points = points;
	}
	
	public String getId()
	{
		return id;
	}
	
	/**
	 * Appends the point only when no existing point has the same id. It returns false only for
	 * null, so true does not mean something was added.
	 */
	public boolean AddGeoPoint(MonitoringPoints point)
	{
		if(point == null)
			return false;
		boolean has = false;
		Iterator<MonitoringPoints> itrat = points.iterator();
		while(itrat.hasNext())
		{
			MonitoringPoints mp = itrat.next();
			if(mp.getId().equals(point.getId()))
			{
				has = true;
				break;
			}
		}
		//如果自定义通道中没有该监控点，则将其添加到自定义通道的监控点列表中
		if (!has)
		    points.add(point);
		    
		return true;
	}
	
	/**
	 * Finds the index of the first point with the same id and removes it by that index. Returns
	 * true for any non-null argument, whether or not a match was found.
	 */
	public boolean RemoveGeoPoint(MonitoringPoints point)
	{
		if(point == null)
			return false;
		int i = 0;
		boolean has = false;
		Iterator<MonitoringPoints> itrat = points.iterator();
		while(itrat.hasNext())
		{
			MonitoringPoints mp = itrat.next();
			if(mp.getId().equals(point.getId()))
			{
				has = true;
				break;
			}
			i++;
		}
		if (has)
		    points.remove(i);
		
		return true;
	}

	/**
	 * Returns false only when i is at or past the end of the list.
	 */
	public boolean RemoveGeoPoint(int i)
	{	
		if(i>=points.size())return false;
		points.remove(i);
		return true;
	}
	
	
}
