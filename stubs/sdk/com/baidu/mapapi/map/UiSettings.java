package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's UiSettings (not served). */
public class UiSettings {
	private boolean compassEnabled;

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
