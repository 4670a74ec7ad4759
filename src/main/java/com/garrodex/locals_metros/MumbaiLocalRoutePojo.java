package com.garrodex.locals_metros;

import java.util.List;

/**
 * Route answer for one Mumbai local or metro train, parsed by Gson from JSON: the train's name, its
 * run days, its starting station and its stops in order.
 */
public class MumbaiLocalRoutePojo {
	private String trainName;
	/**
	 * The run days stay as the text the reply sends.
	 */
	private String runsOn;
	private String source;
	/**
	 * The stops are in route order as sent. This is null when the key is missing.
	 */
	private List<MumbaiRouteInfoDataPojo> routeInfoData;

	public String getTrainName() {
		return trainName;
	}

	public String getRunsOn() {
		return runsOn;
	}

	public String getSource() {
		return source;
	}

	public List<MumbaiRouteInfoDataPojo> getRouteInfoData() {
		return routeInfoData;
	}

}
