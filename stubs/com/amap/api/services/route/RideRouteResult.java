package com.amap.api.services.route;

/**
 * Stand-in for the map search SDK's ride route result: the stand-in RouteSearch plans driving
 * routes only, so none is ever made; the type is here for RouteSearch.OnRouteSearchListener.
 */
public class RideRouteResult {

	RideRouteResult() {
	}
}
