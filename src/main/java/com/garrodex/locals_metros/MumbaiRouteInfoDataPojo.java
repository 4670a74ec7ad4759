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
	private String distance;
	private String day;

	public void setStnCode(String stnCode) {
		this.stnCode = stnCode;
	}

	public String getStnCode() {
		return stnCode;
	}

	public void setStnName(String stnName) {
		this.stnName = stnName;
	}

	public String getStnName() {
		return stnName;
	}

	public void setArrTime(String arrTime) {
		this.arrTime = arrTime;
	}

	public String getArrTime() {
		return arrTime;
	}

	public void setDeptTime(String deptTime) {
		this.deptTime = deptTime;
	}

	public String getDeptTime() {
		return deptTime;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDistance() {
		return distance;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getDay() {
		return day;
	}

}
