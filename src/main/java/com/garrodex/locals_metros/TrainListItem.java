package com.garrodex.locals_metros;

/**
 * One Mumbai local or metro train running between the two searched stations, parsed by Gson from
 * the trains answer. srcTime and destTime are "HH:mm" texts, the departure from the source and the
 * arrival at the destination.
 */
class TrainListItem {

	/**
	 * The field names must match the JSON keys, since Gson maps by name without annotations.
	 */
	private String tNo;
	private String tName;
	private String srcTime;
	private String destTime;

	public String gettNo() {
		return tNo;
	}

	public String gettName() {
		return tName;
	}

	public String getSrcTime() {
		return srcTime;
	}

	public String getDestTime() {
		return destTime;
	}
}
