package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK's DistanceUtil (not served): great-circle distance in metres (haversine). */
public class DistanceUtil {
	private static final double EARTH_RADIUS = 6371008.8;

	public static double getDistance(LatLng p1, LatLng p2) {
		double la1 = Math.toRadians(p1.latitude), la2 = Math.toRadians(p2.latitude);
		double dLat = la2 - la1, dLon = Math.toRadians(p2.longitude - p1.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
	}
}
