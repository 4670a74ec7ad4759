/*
 * Carries the details of one train as string fields with paired getters and setters. It implements
 * Serializable, so every field must stay serializable for Java serialization of an instance to
 * succeed.
 */
package com.ralterix.pojo;

import java.io.Serializable;

/**
 * With no declared serialVersionUID, the JVM derives one from the class structure, so adding,
 * removing or renaming fields changes the identifier that serialized copies are checked against.
 */
public class ArrivingTrain implements Serializable
{
    /**
     * All seven fields start null, so each getter returns null until the matching setter has been
     * called.
     */
    private String trainName;
    private String arrivingTime;
    private String specialTrainCode;
    private String runsOnDays;
    private String startingStation;
    private String trainOriginalName;
    private String deptTimeExtra;

    public String getTrainName() {
        return trainName;
    }

    public void setTrainName(String trainName) {
        this.trainName = trainName;
    }

    public String getArrivingTime() {
        return arrivingTime;
    }

    public void setArrivingTime(String arrivingTime) {
        this.arrivingTime = arrivingTime;
    }

    public String getSpecialTrainCode() {
        return specialTrainCode;
    }

    public void setSpecialTrainCode(String specialTrainCode) {
        this.specialTrainCode = specialTrainCode;
    }

    public String getRunsOnDays() {
        return runsOnDays;
    }

    public void setRunsOnDays(String runsOnDays) {
        this.runsOnDays = runsOnDays;
    }

    public String getStartingStation() {
        return startingStation;
    }

    public void setStartingStation(String startingStation) {
        this.startingStation = startingStation;
    }

    public String getTrainOriginalName() {
        return trainOriginalName;
    }

    public void setTrainOriginalName(String trainOriginalName) {
        this.trainOriginalName = trainOriginalName;
    }

    public String getDeptTimeExtra() {
        return deptTimeExtra;
    }

    public void setDeptTimeExtra(String deptTimeExtra) {
        this.deptTimeExtra = deptTimeExtra;
    }
}
