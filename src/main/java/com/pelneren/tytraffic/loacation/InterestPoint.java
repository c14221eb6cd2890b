/*
 * Serializable record of a named map point with an id, storing latitude in x and longitude in y,
 * which getLocation converts to a Baidu GeoPoint in integer microdegrees.
 */
package com.pelneren.tytraffic.loacation;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.Serializable;

/** 
 * 功能及功能描述 :点 纬度 精度 
 */
public class InterestPoint implements Serializable, Cloneable{

	private static final long serialVersionUID = 8883770759119055689L;

	//兴趣点名字 交通枢纽，公园等
	private String name;
	//兴趣点的经纬度
	private float x;
	private float y;
	//兴趣点的ID
	private String id;
	
	public InterestPoint(String id,String name,float lat,float lng){
		this.name = name;
		x = lat;
		y = lng;
		this.id = id;
	}
	/**
	 * id stays null here; loaders set it afterwards, or leave it unset for route endpoints.
	 */
	public InterestPoint(){
		name =null;
		y = 0;
		x = 0;
	}

	public void setId(String id)
	{
		this.id = id;
	}
	
	public String getId()
	{
		return id;
	}
	
	public void setName(String name){
		this.name= name;
	}
	
	public void setLat(float lat){
		x= lat;
	}
	
	public void setLng(float lng){
		y= lng;
	}
	
	public String getName(){
		return name;
	}

	public float getLat(){
		return x;
	}
	
	public float getLng(){
		return y;
	}
	
	//将兴趣点的经纬度转化为标准百度坐标点
	public GeoPoint getLocation()
	{
		// Each coordinate is scaled by 1e6 and truncated toward zero, for example a latitude of
		// 30.5 becomes 30500000.
		return new GeoPoint((int)(x*1000000),(int)(y*1000000));
	}

	@Override
	protected InterestPoint clone()
	{
		InterestPoint point = null;
		try
		{
			// Shallow copy. All fields are strings or floats, so changing the copy's fields leaves
			// the original unchanged.
			point =  (InterestPoint)super.clone();
		}
		catch(Exception e)
		{
			
		}
		
		return point;
	}
}
