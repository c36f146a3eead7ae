package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** Stand-in for the Baidu map SDK's Polyline (not served): a line through points, with width and colour. */
public class Polyline extends Overlay {
	private final List<LatLng> points;
	private final int width, color;

	Polyline(List<LatLng> points, int width, int color) {
		this.points = points;
		this.width = width;
		this.color = color;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
