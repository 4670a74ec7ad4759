/*
 * Holds one train's seat-availability row as plain strings with getters and setters. Every field
 * starts null except timings, which starts as a fixed placeholder text.
 */
package com.ralterix.pojo;

public class AllTrainsSeatAvailResults
{
    private String AVAILABLE_SEATS;

    private String EXTRA_DATA;

    private String TRAINCODE;

    /**
     * getTimings returns this placeholder until setTimings replaces it, so callers never get null
     * here unless they set null themselves.
     */
    private String timings="Dept. at -----   Arr. at ------";

    public String getAVAILABLE_SEATS() {
        return AVAILABLE_SEATS;
    }

    public void setAVAILABLE_SEATS(String AVAILABLE_SEATS) {
        this.AVAILABLE_SEATS = AVAILABLE_SEATS;
    }

    public String getTRAINCODE() {
        return TRAINCODE;
    }

    public void setTRAINCODE(String TRAINCODE) {
        this.TRAINCODE = TRAINCODE;
    }


    public String getEXTRA_DATA() {
        return EXTRA_DATA;
    }

    public void setEXTRA_DATA(String EXTRA_DATA) {
        this.EXTRA_DATA = EXTRA_DATA;
    }


    public String getTimings() {
        return timings;
    }

    public void setTimings(String timings) {
        this.timings = timings;
    }
}
