/*
 * Pairs a group name with its MonitoringPoints2 children; the constructor and the setter keep the
 * caller's list itself, not a copy, so edits to it stay visible.
 */
package com.ixvelor.entity;

import java.util.List;

/*
 * 第二个大标题(如:周边、收费口等)
 */
public class MainMonitoringPoints2 {
	
String name;

List<MonitoringPoints2> childs;

public MainMonitoringPoints2(String name, List<MonitoringPoints2> childs) {
	super();
	this.name = name;
	this.childs = childs;
}

public MainMonitoringPoints2() {
	super();
}

public String getName() {
	return name;
}

public void setName(String name) {
	this.name = name;
}

public List<MonitoringPoints2> getChilds() {
	return childs;
}

public void setChilds(List<MonitoringPoints2> childs) {
	this.childs = childs;
}


}
