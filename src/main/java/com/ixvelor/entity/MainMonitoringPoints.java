/*
 * Pairs a group name with its list of MonitoringPoints children; the list is kept by reference, so
 * later changes to the caller's list show through getChilds.
 */
package com.ixvelor.entity;

import java.util.List;

/*
 * 第一大标题(如:文昌、南湖)
 */
public class MainMonitoringPoints {
	
	String name;

	List<MonitoringPoints> childs;

	public MainMonitoringPoints(String name, List<MonitoringPoints> childs) {
		super();
		this.name = name;
		this.childs = childs;
	}

	public MainMonitoringPoints() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<MonitoringPoints> getChilds() {
		return childs;
	}

	public void setChilds(List<MonitoringPoints> childs) {
		this.childs = childs;
	}

	

}
