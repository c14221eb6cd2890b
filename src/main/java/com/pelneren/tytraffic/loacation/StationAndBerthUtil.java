/*
 * Filters stations and berths down to those near a given latitude and longitude, using either a
 * circular distance test or a bounding rectangle from GographyUtil.getAround. The round-area
 * methods can return matches sorted by distance, filling a caller-supplied list with each distance
 * as a string in the same order. The rect-area methods keep input order. Every method returns
 * null, not an empty list, when its input list is null or empty.
 */
package com.pelneren.tytraffic.loacation;

import com.pelneren.tytraffic.util.Berth;
import com.pelneren.tytraffic.util.Station;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StationAndBerthUtil {

	
	/**
	 * Each distance is truncated to int and must be strictly below radius, so a point exactly
	 * radius away is dropped. With distans null, matches come back in input order. Otherwise they
	 * come back nearest first, and distans gets one string per match, appended after whatever it
	 * already held.
	 */
	public static List<Station> GetStationInRoundArea(float lat,float lng,int radius,List<Station> points,List<String> distans)
	{
		List<Station> datalist = new ArrayList<Station>();

		if(null ==points || points.size() == 0)
		{
			datalist = null;
		}
		else
		{
			// dist and indexs are parallel arrays, and only their first k slots are filled.
			int []dist = new int[points.size()];
			int []indexs = new int [points.size()];
			int k = 0;
			for(int i=0;i<points.size();i++)
			{
				Station point = points.get(i);
				float x = Float.valueOf(point.getLan());
				float y = Float.valueOf(point.getLng());
				
				int d = (int)GographyUtil.getDistance(lng, lat, y, x);
				if(d < radius)
				{
					if(null!=distans)
					{
						dist[k] = d;
						indexs[k] = i;
						k++;
					}
					else
					{
						datalist.add(point);
					}
				}
			}
			if(null!=distans)
			{
				// This bubble sort runs over the first k entries and swaps indexs together with
				// dist, so each distance stays tied to its point. Example: dist [300,120,450] with
				// indexs [0,1,2] becomes [120,300,450] with [1,0,2], and the output lists follow
				// that order.
				for(int n=k;n>0;n--)
				{
					for(int i=0;i<n-1;i++)
					{
						if(dist[i]>dist[i+1])
						{
							int tmp=dist[i];
							dist[i]=dist[i+1];
							dist[i+1]=tmp;
							tmp=indexs[i];
							indexs[i]=indexs[i+1];
							indexs[i+1]=tmp;
						}
					}
				}
				for(int i=0;i<k;i++)
				{
					datalist.add(points.get(indexs[i]));
					distans.add(String.valueOf(dist[i]));
				}
			}
			
			
			
		}	
		
		return datalist;
	}
	
	//通过外接矩形范围查找
	public static List<Station> GetStationInRectArea(float lat,float lng,int radius,List<Station> stations)
	{
		List<Station> datalist = new ArrayList<Station>();

		if(null ==stations || stations.size() == 0)
		{
			datalist = null;
		}
		else
		{
			// georect is read as min lat, min lng, max lat, max lng. The comparisons below are
			// strict, so a point lying exactly on an edge is excluded.
			double []georect = GographyUtil.getAround(lat, lng, radius);
			float minlat = (float)georect[0];
			float minlng = (float)georect[1];
			float maxlat = (float)georect[2];
			float maxlng = (float)georect[3];
			Iterator<Station> iter = stations.iterator();
			while(iter.hasNext())
			{
				Station point = iter.next();
				float x = Float.valueOf(point.getLan());
				float y = Float.valueOf(point.getLng());
				if(x-minlat>0 && x-maxlat<0 && y-minlng>0 && y-maxlng<0)
				{
					datalist.add(point);
				}
			}
		}
		return datalist;
	}
	
	/**
	 * Works the same way as GetStationInRoundArea, but reads latitude from getX and longitude from
	 * getY as floats instead of parsing strings.
	 */
	public static List<Berth> GetBerthInRoundArea(float lat,float lng,int radius,List<Berth> points,List<String> distans)
	{
		List<Berth> datalist = new ArrayList<Berth>();

		if(null ==points || points.size() == 0)
		{
			datalist = null;
		}
		else
		{
			int []dist = new int[points.size()];
			int []indexs = new int [points.size()];
			int k = 0;
			for(int i=0;i<points.size();i++)
			{
				Berth point = points.get(i);
				float x = point.getX();
				float y = point.getY();
				
				int d = (int)GographyUtil.getDistance(lng, lat, y, x);
				if(d < radius)
				{
					if(null!=distans)
					{
						dist[k] = d;
						indexs[k] = i;
						k++;
					}
					else
					{
						datalist.add(point);
					}
				}
			}
			if(null!=distans)
			{
				for(int n=k;n>0;n--)
				{
					for(int i=0;i<n-1;i++)
					{
						if(dist[i]>dist[i+1])
						{
							int tmp=dist[i];
							dist[i]=dist[i+1];
							dist[i+1]=tmp;
							tmp=indexs[i];
							indexs[i]=indexs[i+1];
							indexs[i+1]=tmp;
						}
					}
				}
				for(int i=0;i<k;i++)
				{
					datalist.add(points.get(indexs[i]));
					distans.add(String.valueOf(dist[i]));
				}
			}
			
			
			
		}	
		
		return datalist;
	}
	
	//通过外接矩形范围查找
	public static List<Berth> GetBerthInRectArea(float lat,float lng,int radius,List<Berth> berths)
	{
		List<Berth> datalist = new ArrayList<Berth>();

		if(null ==berths || berths.size() == 0)
		{
			datalist = null;
		}
		else
		{
			double []georect = GographyUtil.getAround(lat, lng, radius);
			float minlat = (float)georect[0];
			float minlng = (float)georect[1];
			float maxlat = (float)georect[2];
			float maxlng = (float)georect[3];
			Iterator<Berth> iter = berths.iterator();
			while(iter.hasNext())
			{
				Berth point = iter.next();
				float x = point.getX();
				float y = point.getY();
				if(x-minlat>0 && x-maxlat<0 && y-minlng>0 && y-maxlng<0)
				{
					datalist.add(point);
				}
			}
		}
		return datalist;
	}
}
