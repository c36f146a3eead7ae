package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's BitmapDescriptor (not served): names the drawable of an icon. */
public class BitmapDescriptor {
	private final int resourceId;
	private boolean recycled;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void recycle() {
		recycled = true;
	}
}
