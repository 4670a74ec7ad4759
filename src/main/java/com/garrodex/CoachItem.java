package com.garrodex;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One coach of a train's coach position reply; Gson maps each element of the reply array by the
 * keys "srNo" and "name".
 */
public class CoachItem {

	/**
	 * Each field stays null when its key is missing from the reply.
	 */
	@SerializedName("srNo")
	@Expose
	private String srNo;
	@SerializedName("name")
	@Expose
	private String name;

	/**
	 *
	 * @return
	 * The srNo
	 */
	public String getSrNo() {
		return srNo;
	}

	/**
	 *
	 * @return
	 * The name
	 */
	public String getName() {
		return name;
	}

}
