/*
 * Plain holder for one nearby cab offer: description, display name, ETA in minutes, capacity,
 * image URL and a nested PriceDetails for its fares.
 */
package com.belnevan.uber.pojos;

public class UberNearbyCab {

	private String description;
	private PriceDetails price;
	private String displayName;
	/**
	 * Boxed Integers stay null until set, so a missing ETA or capacity can be told apart from
	 * zero.
	 */
	private Integer etaMins;
	private Integer capacity;
	private String imageURL;

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDescription(){
		return description;
	}
	
	public void setPrice(PriceDetails price){
		this.price = price;
	}
	
	public PriceDetails getPrice(){
		return price;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public String getDisplayName(){
		return displayName;
	}
	
	public void setEtaMins(Integer etaMins) {
		this.etaMins = etaMins;
	}
	
	public Integer getEtaMins(){
		return etaMins;
	}
	
	public void setCapacity(Integer capacity) {
		this.capacity = capacity;
	}
	
	public Integer getCapacity(){
		return capacity;
	}
	
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
	
	public String getImageURL(){
		return imageURL;
	}
}
