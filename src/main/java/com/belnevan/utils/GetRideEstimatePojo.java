/*
 * Holds one ride estimate as text: lower and upper fare amounts, provider, display name, travel
 * time and distance, each read and written through a plain getter and setter.
 */
package com.belnevan.utils;

public class GetRideEstimatePojo {

	/**
	 * Amounts are Strings, so they keep whatever formatting they were set with and must be parsed
	 * before any arithmetic.
	 */
	private String amountMin;
	private String amountMax;
	private String provider;
	private String travelTime;
	private String displayName;
	private String distance;
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getDisplayName(){
		return displayName;
	}
	
	public void setDistance(String distance){
		this.distance = distance;
	}
	public String getDistance(){
		return distance;
	}
	public void setTravelTime(String travelTime){
		this.travelTime = travelTime;
	}
	public String getTravelTime(){
		return travelTime;
	}
	public void setAmountMin(String amountMin){
		this.amountMin = amountMin;
	}
	public String getAmountMin(){
		return amountMin;
	}
	public void setAmountMax(String amountMax){
		this.amountMax = amountMax;
	}
	public String getAmountMax(){
		return amountMax;
	}
	public void setProvider(String provider){
		this.provider = provider;
	}
	public String getProvider(){
		return provider;
	}
	
}
