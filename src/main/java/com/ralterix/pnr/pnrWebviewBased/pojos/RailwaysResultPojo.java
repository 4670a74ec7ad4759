package com.ralterix.pnr.pnrWebviewBased.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The PNR enquiry page's JSON answer, as far as the app reads it.
 */
public class RailwaysResultPojo {

    /**
     * Each SerializedName must match the JSON key exactly, including the lower-case "p" of
     * "numberOfpassenger". Gson leaves an unmatched field null without error.
     */
    @SerializedName("trainNumber")
    @Expose
    private String trainNumber;
    @SerializedName("trainName")
    @Expose
    private String trainName;
    /**
     * Text such as "Mar 5, 2019 12:00:00 AM".
     */
    @SerializedName("dateOfJourney")
    @Expose
    private String dateOfJourney;
    @SerializedName("sourceStation")
    @Expose
    private String sourceStation;
    @SerializedName("destinationStation")
    @Expose
    private String destinationStation;
    @SerializedName("reservationUpto")
    @Expose
    private String reservationUpto;
    @SerializedName("boardingPoint")
    @Expose
    private String boardingPoint;
    @SerializedName("journeyClass")
    @Expose
    private String journeyClass;
    /**
     * Integer, so a missing count reads as null rather than 0.
     */
    @SerializedName("numberOfpassenger")
    @Expose
    private Integer numberOfpassenger;
    /**
     * Null when the answer has no passenger list.
     */
    @SerializedName("passengerList")
    @Expose
    private List<PassengerList> passengerList;
    @SerializedName("chartStatus")
    @Expose
    private String chartStatus;

    /**
     * @return The trainNumber
     */
    public String getTrainNumber() {
        return trainNumber;
    }

    /**
     * @return The trainName
     */
    public String getTrainName() {
        return trainName;
    }

    /**
     * @return The dateOfJourney
     */
    public String getDateOfJourney() {
        return dateOfJourney;
    }

    /**
     * @return The sourceStation
     */
    public String getSourceStation() {
        return sourceStation;
    }

    /**
     * @return The destinationStation
     */
    public String getDestinationStation() {
        return destinationStation;
    }

    /**
     * @return The reservationUpto
     */
    public String getReservationUpto() {
        return reservationUpto;
    }

    /**
     * @return The boardingPoint
     */
    public String getBoardingPoint() {
        return boardingPoint;
    }

    /**
     * @return The journeyClass
     */
    public String getJourneyClass() {
        return journeyClass;
    }

    /**
     * @return The numberOfpassenger
     */
    public Integer getNumberOfpassenger() {
        return numberOfpassenger;
    }

    /**
     * @return The passengerList
     */
    public List<PassengerList> getPassengerList() {
        // Returns the list itself, so changes made through it change this object.
        return passengerList;
    }

    /**
     * @return The chartStatus
     */
    public String getChartStatus() {
        return chartStatus;
    }

}
