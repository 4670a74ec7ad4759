/*
 * Holds one station entry that Gson reads from the Mumbai station assets: cd is the code and nm
 * the name, joined as "name - code" in the search list.
 */
package com.garrodex.locals_metros;

class Stations {

	private String cd, nm;

	public void setCd(String cd) {
		this.cd = cd;
	}

	public String getCd() {
		return cd;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public String getNm() {
		return nm;
	}
}
