/*
 * One entry of the nearby-cabs response: CheckNearByCabs parses the server's JSON array into these
 * with Gson and shows provider, display name, ETA and image for each. Without @SerializedName, the
 * JSON keys must match the field names exactly, such as etaMins and imageURL.
 */
package com.belnevan.utils;

import com.belnevan.ola.pojos.FareBreakup;
import com.belnevan.uber.pojos.PriceDetails;

public class GetNearbyCabsPojo {

	/**
	 * Must be non-null for the fragment, which calls equalsIgnoreCase on it.
	 */
	private String provider;
	private FareBreakup olaFareBreakup;
	private String displayName;
	private Integer etaMins;
	private String imageURL;
	private PriceDetails uberFareBreakup;
	
	public void setProvider(String provider){
		this.provider = provider;
	}
	public String getProvider(){
		return provider;
	}
	public void setDisplayName(String displayName){
		this.displayName = displayName;
	}
	public String getDisplayName(){
		return displayName;
	}
	public void setEtaMins(Integer etaMins){
		this.etaMins = etaMins;
	}
	public Integer getEtaMins(){
		return etaMins;
	}
	public void setImageURL(String imageURL){
		this.imageURL = imageURL;
	}
	public String getImageURL(){
		return imageURL;
	}
	public void setOlaFareBreakup(FareBreakup olaFareBreakup){
		this.olaFareBreakup = olaFareBreakup;
	}
	public FareBreakup getOlaFareBreakup(){
		return olaFareBreakup;
	}
	public void setUberFareBreakup(PriceDetails uberFareBreakup){
		this.uberFareBreakup = uberFareBreakup;
	}
	public PriceDetails getUberFareBreakup(){
		return uberFareBreakup;
	}
	
}
