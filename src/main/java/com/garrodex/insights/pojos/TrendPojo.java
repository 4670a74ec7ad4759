/*
 * Gson model of a trend reply: the "stations" array fills a list of Station that starts empty, so
 * an absent key leaves it empty.
 */
package com.garrodex.insights.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/*
 {
 "stations":[
   {"stationCode":"SWV","delayTrend":[...],"avgDelayMins":0,...},
   ...
 ]
 }
 */
public class TrendPojo {

    @Expose
    @SerializedName("stations")
    private List<Station> stations = new ArrayList<Station>();

    public List<Station> getStations() {
        return stations;
    }

}
