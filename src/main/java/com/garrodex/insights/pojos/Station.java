/*
 * Holds one station's delay statistics: its code, a trend list of string values, four percentage
 * or minute figures, a data-available flag and a run count. The constructor cuts each of the four
 * doubles to two decimal places through limitPrecision, while the individual setters store values
 * as given. Only stationCode and delayTrend carry Gson's @Expose and @SerializedName annotations.
 */
package com.garrodex.insights.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/*
 {
 "stationCode":"SWV",
 "delayTrend":["0","0","0","0","0","0","0","0"],
 "avgDelayMins":0,
 "onTimePer":0,
 "delayedPer":0,
 "overDelayedPer":0
 },
 */
public class Station {

    @Expose
    @SerializedName("stationCode")
    private String stationCode;
    @Expose
    @SerializedName("delayTrend")
    private List<String> delayTrend = new ArrayList<String>();
    private double avgDelayMins;
    private double onTimePer;
    private double delayedPer;
    private double overDelayedPer;
    private boolean isAvail;
    private int totalRuns;

    public Station(double avgDelayMins, double onTimePer, double delayedPer, double overDelayedPer, String stationCode, List<String> delayTrend, boolean isAvail, int totalRuns) {
        // Truncation happens only here; a later setAvgDelayMins or other stat setter keeps every
        // digit it receives.
        this.avgDelayMins = limitPrecision(avgDelayMins, 2);
        this.delayedPer = limitPrecision(delayedPer, 2);
        this.onTimePer = limitPrecision(onTimePer, 2);
        this.overDelayedPer = limitPrecision(overDelayedPer, 2);
        this.stationCode = stationCode;
        this.delayTrend = delayTrend;
        this.isAvail = isAvail;
        this.totalRuns = totalRuns;
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public List<String> getDelayTrend() {
        return delayTrend;
    }

    public void setDelayTrend(List<String> delayTrend) {
        this.delayTrend = delayTrend;
    }

    /**
     * Unlike the constructor, this stores the value without cutting it to two decimals.
     */
    public void setAvgDelayMins(double avgDelayMins) {
        this.avgDelayMins = avgDelayMins;
    }

    public double getAvgDelayMins() {
        return avgDelayMins;
    }

    public void setOnTimePer(double onTimePer) {
        this.onTimePer = onTimePer;
    }

    public double getOnTimePer() {
        return onTimePer;
    }

    public void setOnDelayedPer(double delayedPer) {
        this.delayedPer = delayedPer;
    }

    public double getOnDelayedPer() {
        return delayedPer;
    }

    public void setOnOverDelayedPer(double overDelayedPer) {
        this.overDelayedPer = overDelayedPer;
    }

    public double getOnOverDelayedPer() {
        return overDelayedPer;
    }

    //param, places to get after decimal point
    public double limitPrecision(Double prec, int precScale) {
        // Scales by 10^precScale, casts to long to drop the fraction (toward zero, not rounding),
        // then scales back; 3.14159 with scale 2 gives 314.159, then 314, then 3.14, and -1.239
        // gives -1.23.
        int precScaleFac = (int) Math.pow(10, precScale);
        return (double) (((long) (prec * precScaleFac)) / ((double) precScaleFac));
    }

    public void setDataAvail(boolean isAvail) {
        this.isAvail = isAvail;
    }

    public boolean isDataAvail() {
        return isAvail;
    }

    public void setTotalRuns(int totalRuns) {
        this.totalRuns = totalRuns;
    }

    public int getTotalRuns() {
        return totalRuns;
    }

}
