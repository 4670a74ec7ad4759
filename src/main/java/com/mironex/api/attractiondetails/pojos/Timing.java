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

    public void setDays(String days) {
        this.days = days;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

}
