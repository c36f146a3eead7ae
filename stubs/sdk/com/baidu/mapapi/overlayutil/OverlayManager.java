package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's overlay helper OverlayManager (not served): adds a group of overlays
 * to a map, removes them, and centres the map on them.
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	protected BaiduMap mBaiduMap;
	private final List<Overlay> added = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		removeFromMap();
		for (OverlayOptions options : getOverlayOptions()) {
			added.add(mBaiduMap.addOverlay(options));
		}
	}

	public final void removeFromMap() {
		mBaiduMap.getOverlays().removeAll(added);
		added.clear();
	}

	public void zoomToSpan() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (Overlay overlay : added) {
			if (overlay instanceof Marker) {
				builder.include(((Marker) overlay).getPosition());
			} else if (overlay instanceof Polyline) {
				for (LatLng p : ((Polyline) overlay).getPoints()) {
					builder.include(p);
				}
			}
		}
		if (!added.isEmpty()) {
			// This stub's bounds update only moves the centre and keeps the zoom, unlike the SDK,
			// where newLatLngBounds also zooms the map to fit the box.
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
