package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** Stand-in for the Baidu map SDK's RouteLine (not served): a route as the points it passes, start to end. */
public class RouteLine {
	private final List<LatLng> points;

	protected RouteLine(List<LatLng> points) {
		this.points = points;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public LatLng getStarting() {
		return points.get(0);
	}

	public LatLng getTerminal() {
		return points.get(points.size() - 1);
	}
}
