/*
 * Gson target for a metro route JSON string, read by DelhiMetroTrainRouteFragment.getData. Every
 * value is kept as a string.
 */
package com.garrodex.locals_metros;

import java.util.ArrayList;

public class DelhiMetroRoutePojo {
	private String srcStn;
	private String destStn;
	/**
	 * Parsed by getData as a whole number and divided by 60, so it must hold integer digits.
	 */
	private String time;
	private String fare;
	/**
	 * getData counts the '1' characters in this string to derive the switch count.
	 */
	private String change;
	private ArrayList<DelhiMetroStation> routeInfo;

	public void setSrcStn(String srcStn) {
		this.srcStn = srcStn;
	}

	public String getSrcStn() {
		return srcStn;
	}

	public void setDestStn(String destStn) {
		this.destStn = destStn;
	}

	public String getDestStn() {
		return destStn;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	public void setFare(String fare) {
		this.fare = fare;
	}

	public String getFare() {
		return fare;
	}

	public void setChange(String change) {
		this.change = change;
	}

	public String getChange() {
		return change;
	}

	public void setRouteInfo(ArrayList<DelhiMetroStation> routeInfo) {
		this.routeInfo = routeInfo;
	}

	public ArrayList<DelhiMetroStation> getRouteInfo() {
		return routeInfo;
	}

}
