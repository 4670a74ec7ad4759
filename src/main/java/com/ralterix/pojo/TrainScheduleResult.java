/*
 * Holds a train's timetable: header fields as public strings and an array of RouteInfo rows, one
 * per station. Each row keeps the station code and name, arrival and departure times, halt,
 * distance and day number, all as strings.
 */
package com.ralterix.pojo;

public class TrainScheduleResult {

    public String trainName;
    public String trainNo;
    public String runsOn;
    public String runsFromStation;
    /**
     * Public and null until assigned, so any code that iterates the stops must check it first.
     */
    public RouteInfo[] routeInfoData;
    public static class RouteInfo{

        private String stnCode;
        private String stnName;
        private String arrTime;//Arrival Time

        public void setStnCode(String stnCode) {
            this.stnCode = stnCode;
        }
        public String getStnCode() {
            return stnCode;
        }

        public void setStnName(String stnName) {
            this.stnName = stnName;
        }
        public String getStnName() {
            return stnName;
        }

        public void setArrTime(String arrTime) {
            this.arrTime = arrTime;
        }
        public String getArrTime() {
            return arrTime;
        }

        private String deptTime;//Departure Time
        private String haltTime;
        private String distance;
        /**
         * Day is kept as a string, so comparing days needs parsing; as text, "10" sorts before
         * "2".
         */
        private String day;//Day No

        public void setDeptTime(String deptTime) {
            this.deptTime = deptTime;
        }
        public String getDeptTime() {
            return deptTime;
        }


        public void setHaltTime(String haltTime) {
            this.haltTime = haltTime;
        }
        public String getHaltTime() {
            return haltTime;
        }


        public void setDistance(String distance) {
            this.distance = distance;
        }
        public String getDistance() {
            return distance;
        }


        public void setDay(String day) {
            this.day = day;
        }
        public String getDay() {
            return day;
        }
    }
}
