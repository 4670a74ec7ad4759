/*
 * Maps the top level of a JSON response to Java: an alert message, exception type and date fields,
 * and a list of ExcpTrain entries, all bound by Gson @SerializedName keys. Gson parses the nested
 * ExcpTrains array into ExcpTrain objects by reading the List's generic type.
 */
package com.ralterix.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RescheduledDivertedCancelledTrainsPojo {

    @SerializedName("AlertMsg")
    @Expose
    private String alertMsg;
    @SerializedName("ExcpDateType")
    @Expose
    private String excpDateType;
    @SerializedName("ExcpStartDate")
    @Expose
    private String excpStartDate;
    @SerializedName("ExcpType")
    @Expose
    private String excpType;
    /**
     * Starts as an empty list, and Gson keeps it when the key is absent because it builds the
     * object through the no-argument constructor. An explicit JSON null or setExcpTrains(null)
     * still leaves it null.
     */
    @SerializedName("ExcpTrains")
    @Expose
    private List<ExcpTrain> excpTrains = new ArrayList<ExcpTrain>();

    /**
     *
     * @return
     * The excpStartDate
     */
    public String getExcpStartDate() {
        return excpStartDate;
    }

    /**
     *
     * @param excpStartDate
     * The ExcpStartDate
     */
    public void setExcpStartDate(String excpStartDate) {
        this.excpStartDate = excpStartDate;
    }

    /**
     *
     * @return
     * The excpTrains
     */
    public List<ExcpTrain> getExcpTrains() {
        return excpTrains;
    }

    /**
     *
     * @param excpTrains
     * The ExcpTrains
     */
    public void setExcpTrains(List<ExcpTrain> excpTrains) {
        this.excpTrains = excpTrains;
    }

    public String getAlertMsg() {
        return alertMsg;
    }

    public void setAlertMsg(String alertMsg) {
        this.alertMsg = alertMsg;
    }

    public String getExcpType() {
        return excpType;
    }

    public void setExcpType(String excpType) {
        this.excpType = excpType;
    }

    public String getExcpDateType() {
        return excpDateType;
    }

    public void setExcpDateType(String excpDateType) {
        this.excpDateType = excpDateType;
    }
}
