/*
 * Holds a fare lookup result: journey details as public string fields, plus a nested Fare_Info
 * with the charge breakdown as strings. Amounts stay strings, so any arithmetic needs the caller
 * to parse them first.
 */
package com.ralterix.pojo;

import java.util.List;

public class FareInfoResult {
    public String source_Station;
    public String destination_Station;
    public String distance;
    public String train_Type;
    public String train_Name;
    public String tktclass;
    public String date;
    public String train_Number;

    /**
     * Public and initially null; read fare_details only after checking that it has been set.
     */
    public Fare_Info fare_details;

    /**
     * Static nested, so a Fare_Info can be built and filled on its own and then assigned to
     * fare_details.
     */
    public static class Fare_Info{
        private String Base_Fare;
        private String Reservation_Charges;
        private String Superfast_Charges;
        private String Other_Charges;
        /**
         * Total_Amount is a stored string, not computed from the other charges here, so nothing
         * keeps it consistent with them.
         */
        private String Total_Amount;
        private String Total_Amount_Including_Tatkal;



        public void setBase_Fare(String base_Fare) {
            Base_Fare = base_Fare;
        }
        public String getBase_Fare() {
            return Base_Fare;
        }


        public void setReservation_Charges(String reservation_Charges) {
            Reservation_Charges = reservation_Charges;
        }
        public String getReservation_Charges() {
            return Reservation_Charges;
        }


        public void setSuperfast_Charges(String superfast_Charges) {
            Superfast_Charges = superfast_Charges;
        }
        public String getSuperfast_Charges() {
            return Superfast_Charges;
        }


        public void setOther_Charges(String other_Charges) {
            Other_Charges = other_Charges;
        }
        public String getOther_Charges() {
            return Other_Charges;
        }


        public void setTotal_Amount(String total_Amount) {
            Total_Amount = total_Amount;
        }
        public String getTotal_Amount() {
            return Total_Amount;
        }

        public void setTotal_Amount_Including_Tatkal(String total_Amount_Including_Tatkal) {
            Total_Amount_Including_Tatkal = total_Amount_Including_Tatkal;
        }
        public String getTotal_Amount_Including_Tatkal() {
            return Total_Amount_Including_Tatkal;
        }

        /**
         * An ordinary instance field despite sitting after the accessors. Its getter returns this
         * same list object, so changes a caller makes through it are shared.
         */
        private List<Detail> fareDetailsList;

        public List<Detail> getFareDetailsList() {
            return fareDetailsList;
        }


    }

}
