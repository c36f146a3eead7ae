package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/** Stand-in for the Baidu map SDK's WalkingRouteResult (not served): the walking routes found. */
public class WalkingRouteResult extends SearchResult {
	private final List<WalkingRouteLine> lines;

	WalkingRouteResult(List<WalkingRouteLine> lines) {
		this.lines = lines;
	}

	public List<WalkingRouteLine> getRouteLines() {
		return lines;
	}
}
