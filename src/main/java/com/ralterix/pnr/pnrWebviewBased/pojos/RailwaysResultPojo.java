package com.ralterix.pnr.pnrWebviewBased.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The PNR enquiry page's JSON answer, as far as the app reads it.
 */
public class RailwaysResultPojo {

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
    @SerializedName("numberOfpassenger")
    @Expose
    private Integer numberOfpassenger;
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
     * @param trainNumber The trainNumber
     */
    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    /**
     * @return The trainName
     */
    public String getTrainName() {
        return trainName;
    }

    /**
     * @param trainName The trainName
     */
    public void setTrainName(String trainName) {
        this.trainName = trainName;
    }

    /**
     * @return The dateOfJourney
     */
    public String getDateOfJourney() {
        return dateOfJourney;
    }

    /**
     * @param dateOfJourney The dateOfJourney
     */
    public void setDateOfJourney(String dateOfJourney) {
        this.dateOfJourney = dateOfJourney;
    }

    /**
     * @return The sourceStation
     */
    public String getSourceStation() {
        return sourceStation;
    }

    /**
     * @param sourceStation The sourceStation
     */
    public void setSourceStation(String sourceStation) {
        this.sourceStation = sourceStation;
    }

    /**
     * @return The destinationStation
     */
    public String getDestinationStation() {
        return destinationStation;
    }

    /**
     * @param destinationStation The destinationStation
     */
    public void setDestinationStation(String destinationStation) {
        this.destinationStation = destinationStation;
    }

    /**
     * @return The reservationUpto
     */
    public String getReservationUpto() {
        return reservationUpto;
    }

    /**
     * @param reservationUpto The reservationUpto
     */
    public void setReservationUpto(String reservationUpto) {
        this.reservationUpto = reservationUpto;
    }

    /**
     * @return The boardingPoint
     */
    public String getBoardingPoint() {
        return boardingPoint;
    }

    /**
     * @param boardingPoint The boardingPoint
     */
    public void setBoardingPoint(String boardingPoint) {
        this.boardingPoint = boardingPoint;
    }

    /**
     * @return The journeyClass
     */
    public String getJourneyClass() {
        return journeyClass;
    }

    /**
     * @param journeyClass The journeyClass
     */
    public void setJourneyClass(String journeyClass) {
        this.journeyClass = journeyClass;
    }

    /**
     * @return The numberOfpassenger
     */
    public Integer getNumberOfpassenger() {
        return numberOfpassenger;
    }

    /**
     * @param numberOfpassenger The numberOfpassenger
     */
    public void setNumberOfpassenger(Integer numberOfpassenger) {
        this.numberOfpassenger = numberOfpassenger;
    }

    /**
     * @return The passengerList
     */
    public List<PassengerList> getPassengerList() {
        return passengerList;
    }

    /**
     * @param passengerList The passengerList
     */
    public void setPassengerList(List<PassengerList> passengerList) {
        this.passengerList = passengerList;
    }

    /**
     * @return The chartStatus
     */
    public String getChartStatus() {
        return chartStatus;
    }

    /**
     * @param chartStatus The chartStatus
     */
    public void setChartStatus(String chartStatus) {
        this.chartStatus = chartStatus;
    }

}
