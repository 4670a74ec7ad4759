package com.zalsaro.booking;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * The IRCTC login and passenger list, kept as JSON under the "irctc" preference and handed to the
 * booking web view as its "data" argument. Stored passengers carry gender and berth as text
 * ("Male", "Lower"); the copy handed to the web view carries their index numbers instead.
 */
public class IrctcDataPojo {

    @Expose
    private String username;
    @Expose
    private String password;
    /**
     * Null when the JSON has no passenger list.
     */
    @Expose
    private ArrayList<PassengerDetails> passDetails;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns the list itself, so editing it edits the stored passengers.
     */
    public ArrayList<PassengerDetails> getPassDetails() {
        return passDetails;
    }

    public void setPassDetails(ArrayList<PassengerDetails> passDetails) {
        this.passDetails = passDetails;
    }

}
