package com.garrodex.services;

import com.google.gson.annotations.Expose;

/**
 * One day of a seat-availability answer: the date and the status for each of the classes listed in
 * SeatAvailabilityResultPojo.getClasses(), first class in class1, second in class2.
 */
public class AvailableSeat {

    /**
     * Journey date as dd-MM-yyyy.
     */
    @Expose
    private String date;
    /**
     * With no SerializedName, the JSON keys must be exactly "class1" and "class2". There are no
     * setters, so Gson fills these fields by reflection.
     */
    @Expose
    private String class1;
    @Expose
    private String class2;

    public String getDate() {
        return date;
    }

    public String getClass1() {
        return class1;
    }

    public String getClass2() {
        return class2;
    }
}
