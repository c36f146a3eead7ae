package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's CoordinateConverter (not served). The real one shifts GPS coordinates
 * into Baidu's offset system; this stand-in map uses plain GPS coordinates, so convert() returns the point as is.
 */
public class CoordinateConverter {
	public enum CoordType {
		GPS, COMMON
	}

	private LatLng point;

	public CoordinateConverter from(CoordType type) {
		return this;
	}

	public CoordinateConverter coord(LatLng point) {
		this.point = point;
		return this;
	}

	public LatLng convert() {
		return point;
	}
}
