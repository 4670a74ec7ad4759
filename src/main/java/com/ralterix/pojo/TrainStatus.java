/*
 * Records one station's running status for a train: station name and code, expected and actual
 * arrival and departure, and delay, all as strings with getters and setters. It implements
 * Serializable, so instances can be written with Java serialization.
 */
package com.ralterix.pojo;

import java.io.Serializable;

public class TrainStatus implements Serializable {

    /**
     * Every field starts as an empty string rather than null, so callers can concatenate or call
     * length() before any setter runs; passing null to a setter still replaces that default.
     */
    private String stationName ="";
    private String expectedArrival = "";
    private String expectedDeparture = "";
    private String actualArrival = "";
    private String actualDeparture = "";
    /**
     * delayedTime is free text here; nothing derives it from the expected and actual times.
     */
    private String delayedTime = "";
    private String stationCode = "";

    public String getExpectedArrival() {
        return expectedArrival;
    }

    public void setExpectedArrival(String expectedArrival) {
        this.expectedArrival = expectedArrival;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getDelayedTime() {
        return delayedTime;
    }

    public void setDelayedTime(String delayedTime) {
        this.delayedTime = delayedTime;
    }

    public String getActualDeparture() {
        return actualDeparture;
    }

    public void setActualDeparture(String actualDeparture) {
        this.actualDeparture = actualDeparture;
    }

    public String getActualArrival() {
        return actualArrival;
    }

    public void setActualArrival(String actualArrival) {
        this.actualArrival = actualArrival;
    }

    public String getExpectedDeparture() {
        return expectedDeparture;
    }

    public void setExpectedDeparture(String expectedDeparture) {
        this.expectedDeparture = expectedDeparture;
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }
}
