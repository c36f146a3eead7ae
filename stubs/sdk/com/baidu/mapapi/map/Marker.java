package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK's Marker (not served): an icon at a position, with anchor and rotation. */
public class Marker extends Overlay {
	private LatLng position;
	private BitmapDescriptor icon;
	private float anchorX = 0.5f, anchorY = 1f, rotate;

	Marker(LatLng position, BitmapDescriptor icon) {
		this.position = position;
		this.icon = icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setAnchor(float x, float y) {
		anchorX = x;
		anchorY = y;
	}

	public void setRotate(float rotate) {
		this.rotate = rotate;
	}

	public float getRotate() {
		return rotate;
	}
}
