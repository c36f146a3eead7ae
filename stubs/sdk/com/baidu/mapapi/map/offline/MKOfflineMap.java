package com.baidu.mapapi.map.offline;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.File;
import java.util.ArrayList;

/**
 * Stand-in for the Baidu map SDK's MKOfflineMap (not served). Keeps a small city list and, for the process,
 * the cities downloaded or downloading. start(cityID) advances a download by 10% per step on the main looper
 * and reports each step as TYPE_DOWNLOAD_UPDATE (state = city id) until 100. importOfflineData() takes the
 * files named "&lt;cityID&gt;.dat" from BaiduMapSDK/vmp on external storage as downloaded packages.
 * destroy() drops the listener; downloads go on for the process and are seen on the next screen.
 * The getters hand out copies, as the SDK does.
 */
public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	public static final int TYPE_NEW_OFFLINE = 6;
	static final long STEP_MS = 300;
	static final ArrayList<MKOLUpdateElement> CITIES = new ArrayList<MKOLUpdateElement>();
	static final ArrayList<MKOLUpdateElement> LOCAL = new ArrayList<MKOLUpdateElement>();

	static {
		city(1, "北京市", 39.905, 116.405, 86);
		city(2, "上海市", 31.231, 121.473, 74);
		city(3, "广州市", 23.129, 113.264, 58);
		city(4, "深圳市", 22.543, 114.058, 49);
		city(5, "杭州市", 30.274, 120.155, 41);
	}

	private MKOfflineMapListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	static void city(int id, String name, double lat, double lon, int mb) {
		MKOLUpdateElement e = new MKOLUpdateElement();
		e.cityID = id;
		e.cityName = name;
		e.geoPt = new LatLng(lat, lon);
		e.size = mb << 20;
		CITIES.add(e);
	}

	static MKOLUpdateElement copy(MKOLUpdateElement e) {
		MKOLUpdateElement c = new MKOLUpdateElement();
		c.cityID = e.cityID;
		c.cityName = e.cityName;
		c.geoPt = e.geoPt;
		c.size = e.size;
		c.ratio = e.ratio;
		c.update = e.update;
		return c;
	}

	static ArrayList<MKOLUpdateElement> copies(ArrayList<MKOLUpdateElement> list) {
		ArrayList<MKOLUpdateElement> out = new ArrayList<MKOLUpdateElement>();
		for (MKOLUpdateElement e : list) out.add(copy(e));
		return out;
	}

	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	public void destroy() {
		listener = null;
	}

	/** All cities that can be downloaded, with their state. */
	public ArrayList<MKOLUpdateElement> getOfflineCityList() {
		return copies(CITIES);
	}

	/** The cities downloaded or downloading. */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		return copies(LOCAL);
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		for (MKOLUpdateElement e : LOCAL) if (e.cityID == cityID) return copy(e);
		return null;
	}

	/** Starts downloading a city that is not yet local; false otherwise. */
	public boolean start(int cityID) {
		for (final MKOLUpdateElement e : CITIES) {
			if (e.cityID == cityID && !LOCAL.contains(e)) {
				LOCAL.add(e);
				handler.post(new Runnable() {
					public void run() {
						e.ratio = Math.min(100, e.ratio + 10);
						if (listener != null) listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, e.cityID);
						if (e.ratio < 100) handler.postDelayed(this, STEP_MS);
					}
				});
				return true;
			}
		}
		return false;
	}

	/** Imports the packages put on external storage; returns how many were taken. */
	public int importOfflineData() {
		int n = 0;
		File[] files = new File(Environment.getExternalStorageDirectory(), "BaiduMapSDK/vmp").listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			for (MKOLUpdateElement e : CITIES) {
				if (files[i].getName().equals(e.cityID + ".dat") && files[i].delete()) {
					e.ratio = 100;
					if (!LOCAL.contains(e)) LOCAL.add(e);
					n++;
				}
			}
		}
		if (n > 0) listener.onGetOfflineMapState(TYPE_NEW_OFFLINE, n);
		return n;
	}
}
