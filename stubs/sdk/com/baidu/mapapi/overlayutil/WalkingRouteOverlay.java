package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's WalkingRouteOverlay (not served): draws a walking route as a line,
 * with start and end markers when getStartMarker / getTerminalMarker give icons.
 */
public class WalkingRouteOverlay extends OverlayManager {
	private WalkingRouteLine route;

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(WalkingRouteLine line) {
		route = line;
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> list = new ArrayList<OverlayOptions>();
		if (route == null) {
			return list;
		}
		list.add(new PolylineOptions().width(10).color(0xAA3A8CFF).points(route.getPoints()));
		// Here a null start or end icon leaves that marker out, whereas the SDK's route overlay
		// falls back to its own default icons.
		if (getStartMarker() != null) {
			list.add(new MarkerOptions().position(route.getStarting()).icon(getStartMarker()).zIndex(10));
		}
		if (getTerminalMarker() != null) {
			list.add(new MarkerOptions().position(route.getTerminal()).icon(getTerminalMarker()).zIndex(10));
		}
		return list;
	}
}
