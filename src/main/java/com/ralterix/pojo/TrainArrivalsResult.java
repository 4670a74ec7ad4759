/*
 * Holds one train's number, name and scheduled departure as strings with getters and setters. Each
 * stays null until set, and no field is checked or converted.
 */
package com.ralterix.pojo;

public class TrainArrivalsResult {

    private String scheduled_departure;
    private String train_name;


    private String train_number;

    public String getTrain_name() {
        return train_name;
    }

    public void setTrain_name(String train_name) {
        this.train_name = train_name;
    }

    public String getScheduled_departure() {
        return scheduled_departure;
    }

    public void setScheduled_departure(String scheduled_departure) {
        this.scheduled_departure = scheduled_departure;
    }

    public String getTrain_number() {
        return train_number;
    }

    public void setTrain_number(String train_number) {
        this.train_number = train_number;
    }
}
