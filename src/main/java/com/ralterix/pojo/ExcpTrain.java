/*
 * Maps one entry of a JSON train list, with cancellation, rescheduling and route fields, to Java
 * fields through Gson annotations, and exposes them with plain getters and setters. Gson fills the
 * private fields directly by reflection using the names in @SerializedName, so the getters and
 * setters play no part in parsing. RescheduledDivertedCancelledTrainsPojo holds a list of these
 * entries. Every field is a String and stays null when its JSON key is absent.
 */
package com.ralterix.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExcpTrain {

    @SerializedName("CancelFrom")
    @Expose
    private String cancelFrom;
    @SerializedName("CancelFromName")
    @Expose
    private String cancelFromName;
    /**
     * Paired fields such as CancelTo and CancelToName are mapped independently, so one may be set
     * while the other stays null.
     */
    @SerializedName("CancelTo")
    @Expose
    private String cancelTo;
    @SerializedName("CancelToName")
    @Expose
    private String cancelToName;
    @SerializedName("DepTimeSource")
    @Expose
    private String depTimeSource;
    @SerializedName("Destination")
    @Expose
    private String destination;
    @SerializedName("DestinationName")
    @Expose
    private String destinationName;
    /**
     * RescheduledByTime and RescheduledDate are kept as raw strings; Gson does no date or time
     * parsing here, so any conversion happens in the code that reads them.
     */
    @SerializedName("RescheduledByTime")
    @Expose
    private String rescheduledByTime;
    @SerializedName("RescheduledDate")
    @Expose
    private String rescheduledDate;
    @SerializedName("Source")
    @Expose
    private String source;
    @SerializedName("SourceName")
    @Expose
    private String sourceName;
    /**
     * StartDate likewise stays a raw string, and no format is checked when it is read.
     */
    @SerializedName("StartDate")
    @Expose
    private String startDate;
    @SerializedName("TrainName")
    @Expose
    private String trainName;
    /**
     * Because TrainNumber is a String, Gson accepts the JSON value whether it arrives as text or
     * as a number.
     */
    @SerializedName("TrainNumber")
    @Expose
    private String trainNumber;

    /**
     *
     * @return
     * The source
     */
    public String getSource() {
        // The accessors only read and write the fields; they do no trimming, defaulting or null
        // checks, so a missing JSON key reaches callers as null.
        return source;
    }

    /**
     *
     * @param source
     * The Source
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     *
     * @return
     * The trainNumber
     */
    public String getTrainNumber() {
        return trainNumber;
    }

    /**
     *
     * @param trainNumber
     * The TrainNumber
     */
    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    /**
     *
     * @return
     * The startDate
     */
    public String getStartDate() {
        return startDate;
    }

    /**
     *
     * @param startDate
     * The StartDate
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     *
     * @return
     * The sourceName
     */
    public String getSourceName() {
        return sourceName;
    }

    /**
     *
     * @param sourceName
     * The SourceName
     */
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    /**
     *
     * @return
     * The rescheduledDate
     */
    public String getRescheduledDate() {
        return rescheduledDate;
    }

    /**
     *
     * @param rescheduledDate
     * The RescheduledDate
     */
    public void setRescheduledDate(String rescheduledDate) {
        this.rescheduledDate = rescheduledDate;
    }

    /**
     *
     * @return
     * The trainName
     */
    public String getTrainName() {
        return trainName;
    }

    /**
     *
     * @param trainName
     * The TrainName
     */
    public void setTrainName(String trainName) {
        this.trainName = trainName;
    }

    /**
     *
     * @return
     * The depTimeSource
     */
    public String getDepTimeSource() {
        return depTimeSource;
    }

    /**
     *
     * @param depTimeSource
     * The DepTimeSource
     */
    public void setDepTimeSource(String depTimeSource) {
        this.depTimeSource = depTimeSource;
    }

    /**
     *
     * @return
     * The rescheduledByTime
     */
    public String getRescheduledByTime() {
        return rescheduledByTime;
    }

    /**
     *
     * @param rescheduledByTime
     * The RescheduledByTime
     */
    public void setRescheduledByTime(String rescheduledByTime) {
        this.rescheduledByTime = rescheduledByTime;
    }

    /**
     *
     * @return
     * The destinationName
     */
    public String getDestinationName() {
        return destinationName;
    }

    /**
     *
     * @param destinationName
     * The DestinationName
     */
    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    /**
     *
     * @return
     * The destination
     */
    public String getDestination() {
        return destination;
    }

    /**
     *
     * @param destination
     * The Destination
     */
    public void setDestination(String destination) {
        this.destination = destination;
    }

    /**
     *
     * @return
     * The cancelFromName
     */
    public String getCancelFromName() {
        return cancelFromName;
    }

    /**
     *
     * @param cancelFromName
     * The CancelFromName
     */
    public void setCancelFromName(String cancelFromName) {
        this.cancelFromName = cancelFromName;
    }

    /**
     *
     * @return
     * The cancelToName
     */
    public String getCancelToName() {
        return cancelToName;
    }

    /**
     *
     * @param cancelToName
     * The CancelToName
     */
    public void setCancelToName(String cancelToName) {
        this.cancelToName = cancelToName;
    }

    /**
     *
     * @return
     * The cancelTo
     */
    public String getCancelTo() {
        return cancelTo;
    }

    /**
     *
     * @param cancelTo
     * The CancelTo
     */
    public void setCancelTo(String cancelTo) {
        this.cancelTo = cancelTo;
    }

    /**
     *
     * @return
     * The cancelFrom
     */
    public String getCancelFrom() {
        return cancelFrom;
    }

    /**
     *
     * @param cancelFrom
     * The CancelFrom
     */
    public void setCancelFrom(String cancelFrom) {
        this.cancelFrom = cancelFrom;
    }

}
