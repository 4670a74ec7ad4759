/*
 * Holds a PNR lookup result: journey fields as public strings, plus an array of PnrStatus rows,
 * one per passenger, each with a number, a booking status and a current status.
 */
package com.ralterix.pojo;

public class PnrResult {
    public String trainName;
    public String trainNo;
    public String fromStationCode;
    public String toStationCode;
    public String boardingDate;
    public String reservedUptoStationCode;
    public String boardingPoint;
    public String ticketClass;
    /**
     * Public and null at first; once set, its length is the number of passenger rows.
     */
    public PnrStatus[] pnrPassengerData;
    public String chartingStatus;

    public static class PnrStatus{

        /**
         * An int, so it reads 0 until setPassengerNo is called.
         */
        private int passengerNo;
        private String currentStatus;
        private String bookingStatus;

        public void setPassengerNo(int passengerNo) {
            this.passengerNo = passengerNo;
        }
        public int getPassengerNo() {
            return passengerNo;
        }

        public void setCurrentStatus(String currentStatus) {
            this.currentStatus = currentStatus;
        }
        public String getCurrentStatus() {
            return currentStatus;
        }

        public void setBookingStatus(String bookingStatus) {
            this.bookingStatus = bookingStatus;
        }
        public String getBookingStatus() {
            return bookingStatus;
        }
    }

}
