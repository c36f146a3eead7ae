package com.baidu.mapapi.search.route;

/** Stand-in for the Baidu map SDK's WalkingRoutePlanOption (not served): the start and end of a walking search. */
public class WalkingRoutePlanOption {
	PlanNode from, to;

	public WalkingRoutePlanOption from(PlanNode node) {
		from = node;
		return this;
	}

	public WalkingRoutePlanOption to(PlanNode node) {
		to = node;
		return this;
	}
}
