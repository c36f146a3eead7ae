package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Baidu map SDK's PolylineOptions (not served). */
public class PolylineOptions extends OverlayOptions {
	private List<LatLng> points;
	private int width = 5, color = 0xFF000000;

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	/**
	 * The SDK rejects null or fewer than two points with IllegalArgumentException; this stub
	 * accepts both.
	 */
	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	@Override
	Overlay create() {
		return new Polyline(new ArrayList<LatLng>(points), width, color);
	}
}
