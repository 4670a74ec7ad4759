package com.zalsaro.booking;

import com.google.gson.annotations.Expose;

/**
 * One passenger entered on the passenger screen. Age is the text typed in (two characters at
 * most); gender and berth preference are the texts chosen in the dialogs, or their index numbers
 * on the IRCTC form once prepared for the booking web view.
 */
public class PassengerDetails {

    @Expose
    private String name;
    /**
     * Kept as the typed text and passed on unparsed.
     */
    @Expose
    private String age;
    @Expose
    private String gender;
    @Expose
    private String berthPref;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        // Holds either the chosen text ("Male") or its index number as text, depending on whether
        // this copy was prepared for the web view.
        this.gender = gender;
    }

    public String getBerthPref() {
        return berthPref;
    }

    public void setBerthPref(String berthPref) {
        this.berthPref = berthPref;
    }

}
