package com.baidu.mapapi.map.offline;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK's MKOLUpdateElement (not served): one city's offline package and its download state. */
public class MKOLUpdateElement {
	public int cityID;
	public String cityName;
	public LatLng geoPt;
	/** bytes */
	public int size;
	/** 0-100 */
	public int ratio;
	public boolean update;
}
