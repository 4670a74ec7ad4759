/*
 * Wraps the trains found for a search as a public array of nested ResultData rows. Each row holds
 * one train's code, name, times, running days and station codes as strings. The outer array starts
 * null, so it must be filled before anything iterates it, and each row is filled field by field
 * through its setters.
 */
package com.ralterix.pojo;

public class AvailabileTrainsResult {

    /**
     * Public and null at first, because no constructor allocates it, so code that reads data must
     * check for null before looping.
     */
    public ResultData[] data;
    /**
     * Static nested class, so rows can be created without an outer instance, as new
     * AvailabileTrainsResult.ResultData().
     */
    public static class ResultData{

        private String trainCode;
        private String trainArrivalTime;
        private String trainDeptTime;
        private String trainName;
        private String trainTotalJourneyTime;
        private String runsOn;
        /**
         * Station codes are stored on each row rather than on the outer result, so every row
         * carries its own pair.
         */
        private String srcStationCode;
        private String dstStationCode;


        public void setTrainCode(String trainCode) {
            this.trainCode = trainCode;
        }
        public String getTrainCode() {
            return trainCode;
        }


        public void setTrainArrivalTime(String trainArrivalTime) {
            this.trainArrivalTime = trainArrivalTime;
        }
        public String getTrainArrivalTime() {
            return trainArrivalTime;
        }


        public void setTrainDeptTime(String trainDeptTime) {
            this.trainDeptTime = trainDeptTime;
        }
        public String getTrainDeptTime() {
            return trainDeptTime;
        }

        public void setTrainTotalJourneyTime(String trainTotalJourneyTime) {
            this.trainTotalJourneyTime = trainTotalJourneyTime;
        }
        public String getTrainTotalJourneyTime() {
            return trainTotalJourneyTime;
        }

        public void setTrainName(String trainName) {
            this.trainName = trainName;
        }
        public String getTrainName() {
            return trainName;
        }

        public String getRunsOn() {
            return runsOn;
        }

        public void setRunsOn(String runsOn) {
            this.runsOn = runsOn;
        }

        public String getSrcStationCode() {
            return srcStationCode;
        }

        public void setSrcStationCode(String srcStationCode) {
            this.srcStationCode = srcStationCode;
        }

        public String getDstStationCode() {
            return dstStationCode;
        }

        public void setDstStationCode(String dstStationCode) {
            this.dstStationCode = dstStationCode;
        }
    }
}
