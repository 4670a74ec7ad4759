package com.garrodex.locals_metros;

/**
 * One stop on a Mumbai local or metro route. All values are text: times as "HH:mm", the distance
 * in km from the start and the day number along the route.
 */
public class MumbaiRouteInfoDataPojo {
	private String stnCode;
	private String stnName;
	private String arrTime;
	private String deptTime;
	/**
	 * This is text, not a number, for example "12", so it must be parsed before any arithmetic.
	 */
	private String distance;
	private String day;

	public String getStnCode() {
		return stnCode;
	}

	public String getStnName() {
		return stnName;
	}

	public String getArrTime() {
		return arrTime;
	}

	public String getDeptTime() {
		return deptTime;
	}

	public String getDistance() {
		return distance;
	}

	public String getDay() {
		return day;
	}

}
