/*
 * Holds one passenger entry of the enquiry response, filled by Gson from the keys named in each
 * @SerializedName. Every field is boxed, so a key missing from the JSON leaves it null instead of
 * a zero or false default. The activity reads only the booking and current status, coach and berth
 * values to build each passenger's two status strings; the other fields are kept as parsed. A
 * plain new Gson() does not check @Expose, so those annotations only matter to a Gson built to
 * require them.
 */
package com.ralterix.pnr.pnrWebviewBased.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PassengerList {

    /**
     * Berth number printed last in the booking status text; Integer, so a missing key stays null
     * rather than 0.
     */
    @SerializedName("bookingBerthNo")
    @Expose
    private Integer bookingBerthNo;
    /**
     * Passed through showIfnotEmpty, so null or empty adds nothing to the booking status text.
     */
    @SerializedName("bookingCoachId")
    @Expose
    private String bookingCoachId;
    /**
     * Leading part of the booking status text, concatenated as received.
     */
    @SerializedName("bookingStatus")
    @Expose
    private String bookingStatus;
    @SerializedName("bookingStatusIndex")
    @Expose
    private Integer bookingStatusIndex;
    @SerializedName("currentBerthChoice")
    @Expose
    private String currentBerthChoice;
    @SerializedName("currentBerthCode")
    @Expose
    private String currentBerthCode;
    /**
     * Berth number printed last in the current status text.
     */
    @SerializedName("currentBerthNo")
    @Expose
    private Integer currentBerthNo;
    /**
     * Passed through showIfnotEmpty for the current status text, the same way as bookingCoachId.
     */
    @SerializedName("currentCoachId")
    @Expose
    private String currentCoachId;
    /**
     * Leading part of the current status text.
     */
    @SerializedName("currentStatus")
    @Expose
    private String currentStatus;
    @SerializedName("currentStatusIndex")
    @Expose
    private Integer currentStatusIndex;
    @SerializedName("passengerIcardFlag")
    @Expose
    private Boolean passengerIcardFlag;
    /**
     * The activity numbers passengers by their position in the list, not by this value.
     */
    @SerializedName("passengerSerialNumber")
    @Expose
    private Integer passengerSerialNumber;

    /**
     * @return The bookingBerthNo
     */
    public Integer getBookingBerthNo() {
        return bookingBerthNo;
    }

    /**
     * @param bookingBerthNo The bookingBerthNo
     */
    public void setBookingBerthNo(Integer bookingBerthNo) {
        // Default Gson fills fields by reflection, not through these setters, so they matter only
        // to code that builds instances itself.
        this.bookingBerthNo = bookingBerthNo;
    }

    /**
     * @return The bookingCoachId
     */
    public String getBookingCoachId() {
        return bookingCoachId;
    }

    /**
     * @param bookingCoachId The bookingCoachId
     */
    public void setBookingCoachId(String bookingCoachId) {
        this.bookingCoachId = bookingCoachId;
    }

    /**
     * @return The bookingStatus
     */
    public String getBookingStatus() {
        return bookingStatus;
    }

    /**
     * @param bookingStatus The bookingStatus
     */
    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    /**
     * @return The bookingStatusIndex
     */
    public Integer getBookingStatusIndex() {
        return bookingStatusIndex;
    }

    /**
     * @param bookingStatusIndex The bookingStatusIndex
     */
    public void setBookingStatusIndex(Integer bookingStatusIndex) {
        this.bookingStatusIndex = bookingStatusIndex;
    }

    /**
     * @return The currentBerthChoice
     */
    public String getCurrentBerthChoice() {
        return currentBerthChoice;
    }

    /**
     * @param currentBerthChoice The currentBerthChoice
     */
    public void setCurrentBerthChoice(String currentBerthChoice) {
        this.currentBerthChoice = currentBerthChoice;
    }

    /**
     * @return The currentBerthCode
     */
    public String getCurrentBerthCode() {
        return currentBerthCode;
    }

    /**
     * @param currentBerthCode The currentBerthCode
     */
    public void setCurrentBerthCode(String currentBerthCode) {
        this.currentBerthCode = currentBerthCode;
    }

    /**
     * @return The currentBerthNo
     */
    public Integer getCurrentBerthNo() {
        return currentBerthNo;
    }

    /**
     * @param currentBerthNo The currentBerthNo
     */
    public void setCurrentBerthNo(Integer currentBerthNo) {
        this.currentBerthNo = currentBerthNo;
    }

    /**
     * @return The currentCoachId
     */
    public String getCurrentCoachId() {
        return currentCoachId;
    }

    /**
     * @param currentCoachId The currentCoachId
     */
    public void setCurrentCoachId(String currentCoachId) {
        this.currentCoachId = currentCoachId;
    }

    /**
     * @return The currentStatus
     */
    public String getCurrentStatus() {
        return currentStatus;
    }

    /**
     * @param currentStatus The currentStatus
     */
    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }

    /**
     * @return The currentStatusIndex
     */
    public Integer getCurrentStatusIndex() {
        return currentStatusIndex;
    }

    /**
     * @param currentStatusIndex The currentStatusIndex
     */
    public void setCurrentStatusIndex(Integer currentStatusIndex) {
        this.currentStatusIndex = currentStatusIndex;
    }

    /**
     * @return The passengerIcardFlag
     */
    public Boolean getPassengerIcardFlag() {
        return passengerIcardFlag;
    }

    /**
     * @param passengerIcardFlag The passengerIcardFlag
     */
    public void setPassengerIcardFlag(Boolean passengerIcardFlag) {
        this.passengerIcardFlag = passengerIcardFlag;
    }

    /**
     * @return The passengerSerialNumber
     */
    public Integer getPassengerSerialNumber() {
        return passengerSerialNumber;
    }

    /**
     * @param passengerSerialNumber The passengerSerialNumber
     */
    public void setPassengerSerialNumber(Integer passengerSerialNumber) {
        this.passengerSerialNumber = passengerSerialNumber;
    }

}
