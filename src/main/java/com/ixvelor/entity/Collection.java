/*
 * Holds one row's integer id, name, image path, road and area, set either by the five-argument
 * constructor or by the empty constructor followed by the setters.
 */
package com.ixvelor.entity;

public class Collection {
	
	//collection表的字段
	int _id;
	String _name;
	String _imgPath;
	
	String _road;
	String _area;
	
	
	
	public Collection(int _id, String _name, String _imgPath, String _road,
			String _area) {
		super();
		this._id = _id;
		this._name = _name;
		this._imgPath = _imgPath;
		this._road = _road;
		this._area = _area;
	}
	public Collection() {
		super();
	}

	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}

	public String get_name() {
		return _name;
	}
	public void set_name(String _name) {
		this._name = _name;
	}
	public String get_imgPath() {
		return _imgPath;
	}
	/**
	 * The parameter is called _path, but it sets _imgPath, which is the value get_imgPath returns.
	 */
	public void set_imgPath(String _path) {
		this._imgPath = _path;
	}
	public String get_road() {
		return _road;
	}
	public void set_road(String _road) {
		this._road = _road;
	}
	public String get_area() {
		return _area;
	}
	public void set_area(String _area) {
		this._area = _area;
	}
	
	
	
}
