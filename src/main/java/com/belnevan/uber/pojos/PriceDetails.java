/*
 * Holds the fare parameters of one ride type as Gson parses them: per-minute and per-distance
 * rates, base, minimum and cancellation amounts, service fees, the distance unit and the currency
 * code. Each @SerializedName maps a snake_case JSON key onto its camelCase field, and the getters
 * and setters only read and write those fields.
 */
package com.belnevan.uber.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PriceDetails {

	@Expose
	@SerializedName("cost_per_minute")
	private Double costPerMinute;
	/**
	 * Starts as an empty list, so a new instance, or one Gson fills from JSON without this key,
	 * returns an empty list rather than null; an explicit JSON null still replaces it.
	 */
	@Expose
	@SerializedName("service_fees")
	private List<Object> serviceFees = new ArrayList<Object>();
	@Expose
	@SerializedName("distance_unit")
	private String distanceUnit;
	@Expose
	@SerializedName("minimum")
	private Double minimum;
	/**
	 * Amounts are boxed Doubles, so a key absent from the JSON leaves null rather than 0.0, and
	 * callers must check before unboxing.
	 */
	@Expose
	@SerializedName("cost_per_distance")
	private Double costPerDistance;
	@Expose
	@SerializedName("base")
	private Double base;
	@Expose
	@SerializedName("cancellation_fee")
	private Double cancellationFee;
	@Expose
	@SerializedName("currency_code")
	private String currencyCode;

	/**
	* 
	* @return
	* The serviceFees
	*/
	public List<Object> getServiceFees() {
	return serviceFees;
	}

	/**
	* 
	* @param serviceFees
	* The service_fees
	*/
	public void setServiceFees(List<Object> serviceFees) {
	// Stores the caller's list itself, so later changes to that list are seen through
	// getServiceFees.
	this.serviceFees = serviceFees;
	}

	public Double getCostPerMinute() {
		return costPerMinute;
	}

	public void setCostPerMinute(Double costPerMinute) {
		this.costPerMinute = costPerMinute;
	}

	public String getDistanceUnit() {
	return distanceUnit;
	}

	/**
	* 
	* @param distanceUnit
	* The distance_unit
	*/
	public void setDistanceUnit(String distanceUnit) {
	this.distanceUnit = distanceUnit;
	}

	/**
	* 
	* @return
	* The minimum
	*/
	public Double getMinimum() {
	return minimum;
	}

	/**
	* 
	* @param minimum
	* The minimum
	*/
	public void setMinimum(Double minimum) {
	this.minimum = minimum;
	}

	/**
	* 
	* @return
	* The costPerDistance
	*/
	public Double getCostPerDistance() {
	return costPerDistance;
	}

	/**
	* 
	* @param costPerDistance
	* The cost_per_distance
	*/
	public void setCostPerDistance(Double costPerDistance) {
	this.costPerDistance = costPerDistance;
	}

	/**
	* 
	* @return
	* The base
	*/
	public Double getBase() {
	return base;
	}

	/**
	* 
	* @param base
	* The base
	*/
	public void setBase(Double base) {
	this.base = base;
	}

	/**
	* 
	* @return
	* The cancellationFee
	*/
	public Double getCancellationFee() {
	return cancellationFee;
	}

	/**
	* 
	* @param cancellationFee
	* The cancellation_fee
	*/
	public void setCancellationFee(Double cancellationFee) {
	this.cancellationFee = cancellationFee;
	}

	/**
	* 
	* @return
	* The currencyCode
	*/
	public String getCurrencyCode() {
	return currencyCode;
	}

	/**
	* 
	* @param currencyCode
	* The currency_code
	*/
	public void setCurrencyCode(String currencyCode) {
	this.currencyCode = currencyCode;
	}

	}
