// Part of a plain stand-in for the Baidu map SDK (stubs/baidu): a route found by MKSearch. The
// stand-in's routes are straight lines from start to end, with a step at both ends and at least
// every STEP_LENGTH metres between them (at most MAX_PARTS parts).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class MKRoute {
	private static final double STEP_LENGTH = 1000;
	private static final int MAX_PARTS = 10;

	private final ArrayList<MKStep> steps = new ArrayList<MKStep>();
	private final ArrayList<ArrayList<GeoPoint>> arrayPoints = new ArrayList<ArrayList<GeoPoint>>();

	MKRoute(GeoPoint start, GeoPoint end) {
		int parts = Math.max(1, Math.min(MAX_PARTS, (int) Math.ceil(Places.distance(start, end) / STEP_LENGTH)));
		ArrayList<GeoPoint> line = new ArrayList<GeoPoint>();
		for (int i = 0; i <= parts; i++) {
			GeoPoint p = new GeoPoint(
					start.getLatitudeE6() + (int) ((long) (end.getLatitudeE6() - start.getLatitudeE6()) * i / parts),
					start.getLongitudeE6() + (int) ((long) (end.getLongitudeE6() - start.getLongitudeE6()) * i / parts));
			line.add(p);
			steps.add(new MKStep(p));
		}
		arrayPoints.add(line);
	}

	public int getNumSteps() {
		return steps.size();
	}

	public MKStep getStep(int index) {
		return steps.get(index);
	}

	/** The route's line, one list of points for each part of it (here one). */
	public ArrayList<ArrayList<GeoPoint>> getArrayPoints() {
		return arrayPoints;
	}
}
