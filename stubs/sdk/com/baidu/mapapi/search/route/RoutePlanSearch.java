package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's RoutePlanSearch (not served; the real one asks Baidu's route server):
 * a walking search answers, on the main looper, one route going straight from the start node to the end node.
 */
public class RoutePlanSearch {
	private OnGetRoutePlanResultListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		final List<WalkingRouteLine> lines = new ArrayList<WalkingRouteLine>();
		lines.add(new WalkingRouteLine(Arrays.asList(new LatLng[] { option.from.location, option.to.location })));
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetWalkingRouteResult(new WalkingRouteResult(lines));
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
