/*
 * Gson target for one entry of AttractionDetailsPojo's timing list; days, opening and closing
 * times all stay as the strings the response sends.
 */
package com.mironex.api.attractiondetails.pojos;

import com.google.gson.annotations.Expose;

/**
 * Opening hours of an attraction on some days.
 */
public class Timing {

    @Expose
    private String days;
    @Expose
    private String openTime;
    @Expose
    private String closeTime;

    public String getDays() {
        return days;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

}
