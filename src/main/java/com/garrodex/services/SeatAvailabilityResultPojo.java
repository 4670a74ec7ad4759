/*
 * Plain data holder for a seat-availability result: the class names, the seat rows and the train
 * code. formatSeatSummary reads the first class names and the first seat row from it.
 */
package com.garrodex.services;

import java.util.ArrayList;

public class SeatAvailabilityResultPojo {

    private ArrayList<String> classes;
    private ArrayList<AvailableSeat> seats;
    private String trainCode;

    public ArrayList<String> getClasses() {
        return classes;
    }

    public void setClasses(ArrayList<String> classes) {
        this.classes = classes;
    }

    public ArrayList<AvailableSeat> getSeats() {
        return seats;
    }

    public void setSeats(ArrayList<AvailableSeat> seats) {
        this.seats = seats;
    }

    public String getTrainCode() {
        return trainCode;
    }

    public void setTrainCode(String trainCode) {
        this.trainCode = trainCode;
    }
}
