/*
 * One stop on a metro route, filled by Gson as an element of DelhiMetroRoutePojo's routeInfo list.
 * getData reads only the station name and the line, turning the line into a coloured HTML label.
 * Coordinates stay as strings.
 */
package com.garrodex.locals_metros;

public class DelhiMetroStation {
	private String stnID;
	private String stnName;
	private String line;
	private String lat;
	private String lng;

	public void setStnID(String stnID) {
		this.stnID = stnID;
	}

	public String getStnID() {
		return stnID;
	}

	public void setStnName(String stnName) {
		this.stnName = stnName;
	}

	public String getStnName() {
		return stnName;
	}

	public void setLine(String line) {
		this.line = line;
	}

	public String getLine() {
		return line;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLat() {
		return lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLng() {
		return lng;
	}

}
