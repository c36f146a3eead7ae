package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/** Stand-in for the Baidu map SDK's TransitRouteResult (not served; no transit search is made here). */
public class TransitRouteResult extends SearchResult {
}
