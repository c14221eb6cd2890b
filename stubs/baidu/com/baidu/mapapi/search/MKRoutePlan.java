// Part of a plain stand-in for the Baidu map SDK (stubs/baidu): one plan of a route search, made of
// routes.
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

public class MKRoutePlan {
	private final List<MKRoute> routes = new ArrayList<MKRoute>();

	MKRoutePlan(MKRoute route) {
		routes.add(route);
	}

	public int getNumRoutes() {
		return routes.size();
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}
}
