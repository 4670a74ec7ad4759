/*
 * Holds one tracked PNR record as PNRTracker stores it: getData serializes it to JSON under the
 * PNR number, and processMarkedPNRs reads it back. trackerOn is a string compared
 * case-insensitively with "true", and the two checked-on fields hold
 * GenericStorageManager.getCurrentTime strings.
 */
package com.ralterix.pnr.manager;

import com.ralterix.pojo.PnrResult;

public class PnrResultStoragePojo {

	private String lastCheckedOn, pnrNo, firstCheckedOn;
	private PnrResult pnrData;
	private String trackerOn;

	public String getLastCheckedOn() {
		return lastCheckedOn;
	}

	public void setLastCheckedOn(String lastCheckedOn) {
		this.lastCheckedOn = lastCheckedOn;
	}

	public String getPnrNo() {
		return pnrNo;
	}

	public void setPnrNo(String pnrNo) {
		this.pnrNo = pnrNo;
	}

	public String getFirstCheckedOn() {
		return firstCheckedOn;
	}

	public void setFirstCheckedOn(String firstCheckedOn) {
		this.firstCheckedOn = firstCheckedOn;
	}

	public PnrResult getPnrData() {
		return pnrData;
	}

	public void setPnrData(PnrResult pnrData) {
		this.pnrData = pnrData;
	}

	public String getTrackerOn() {
		return trackerOn;
	}

	public void setTrackerOn(String trackerOn) {
		this.trackerOn = trackerOn;
	}

}
