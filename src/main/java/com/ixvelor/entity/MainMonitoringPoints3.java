/*
 * Pairs a group name with its MonitoringPoints3 children; the list is stored by reference, so
 * whoever built it can still change what getChilds returns.
 */
package com.ixvelor.entity;

import java.util.List;

/*
 * 第三个大标题(如:周边、收费口等)
 */
public class MainMonitoringPoints3 {
	
String name;

List<MonitoringPoints3> childs;

public MainMonitoringPoints3(String name, List<MonitoringPoints3> childs) {
	super();
	this.name = name;
	this.childs = childs;
}

public MainMonitoringPoints3() {
	super();
}

public String getName() {
	return name;
}

public void setName(String name) {
	this.name = name;
}

public List<MonitoringPoints3> getChilds() {
	return childs;
}

public void setChilds(List<MonitoringPoints3> childs) {
	this.childs = childs;
}


}
