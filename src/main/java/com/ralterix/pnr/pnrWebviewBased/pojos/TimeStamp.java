package com.ralterix.pnr.pnrWebviewBased.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson mapping for a timestamp split into numeric parts, like DateOfJourney but with fractional
 * seconds.
 */
public class TimeStamp {

    @SerializedName("day")
    @Expose
    private Integer day;
    /**
     * Fractional seconds are Doubles and sit beside the whole second field, not inside it.
     */
    @SerializedName("fractionalSecond")
    @Expose
    private Double fractionalSecond;
    @SerializedName("hour")
    @Expose
    private Integer hour;
    @SerializedName("minute")
    @Expose
    private Integer minute;
    @SerializedName("month")
    @Expose
    private Integer month;
    @SerializedName("orig_day")
    @Expose
    private Integer origDay;
    /**
     * The JSON key is orig_fracSeconds, which differs in shape from fractionalSecond. Renaming
     * either annotation breaks the mapping silently, and the field simply stays null.
     */
    @SerializedName("orig_fracSeconds")
    @Expose
    private Double origFracSeconds;
    @SerializedName("orig_hour")
    @Expose
    private Integer origHour;
    @SerializedName("orig_minute")
    @Expose
    private Integer origMinute;
    @SerializedName("orig_month")
    @Expose
    private Integer origMonth;
    @SerializedName("orig_second")
    @Expose
    private Integer origSecond;
    /**
     * Both timezone fields are stored as received, with no conversion applied to the other parts.
     */
    @SerializedName("orig_timezone")
    @Expose
    private Integer origTimezone;
    @SerializedName("orig_year")
    @Expose
    private Integer origYear;
    @SerializedName("second")
    @Expose
    private Integer second;
    @SerializedName("timezone")
    @Expose
    private Integer timezone;
    @SerializedName("year")
    @Expose
    private Integer year;

    /**
     * @return The origYear
     */
    public Integer getOrigYear() {
        return origYear;
    }

    /**
     * @param origYear The orig_year
     */
    public void setOrigYear(Integer origYear) {
        this.origYear = origYear;
    }

    /**
     * @return The origMonth
     */
    public Integer getOrigMonth() {
        return origMonth;
    }

    /**
     * @param origMonth The orig_month
     */
    public void setOrigMonth(Integer origMonth) {
        this.origMonth = origMonth;
    }

    /**
     * @return The origDay
     */
    public Integer getOrigDay() {
        return origDay;
    }

    /**
     * @param origDay The orig_day
     */
    public void setOrigDay(Integer origDay) {
        this.origDay = origDay;
    }

    /**
     * @return The origHour
     */
    public Integer getOrigHour() {
        return origHour;
    }

    /**
     * @param origHour The orig_hour
     */
    public void setOrigHour(Integer origHour) {
        this.origHour = origHour;
    }

    /**
     * @return The origMinute
     */
    public Integer getOrigMinute() {
        return origMinute;
    }

    /**
     * @param origMinute The orig_minute
     */
    public void setOrigMinute(Integer origMinute) {
        this.origMinute = origMinute;
    }

    /**
     * @return The origSecond
     */
    public Integer getOrigSecond() {
        return origSecond;
    }

    /**
     * @param origSecond The orig_second
     */
    public void setOrigSecond(Integer origSecond) {
        this.origSecond = origSecond;
    }

    /**
     * @return The origFracSeconds
     */
    public Double getOrigFracSeconds() {
        return origFracSeconds;
    }

    /**
     * @param origFracSeconds The orig_fracSeconds
     */
    public void setOrigFracSeconds(Double origFracSeconds) {
        this.origFracSeconds = origFracSeconds;
    }

    /**
     * @return The origTimezone
     */
    public Integer getOrigTimezone() {
        return origTimezone;
    }

    /**
     * @param origTimezone The orig_timezone
     */
    public void setOrigTimezone(Integer origTimezone) {
        this.origTimezone = origTimezone;
    }

    /**
     * @return The year
     */
    public Integer getYear() {
        return year;
    }

    /**
     * @param year The year
     */
    public void setYear(Integer year) {
        this.year = year;
    }

    /**
     * @return The month
     */
    public Integer getMonth() {
        return month;
    }

    /**
     * @param month The month
     */
    public void setMonth(Integer month) {
        this.month = month;
    }

    /**
     * @return The day
     */
    public Integer getDay() {
        return day;
    }

    /**
     * @param day The day
     */
    public void setDay(Integer day) {
        this.day = day;
    }

    /**
     * @return The timezone
     */
    public Integer getTimezone() {
        return timezone;
    }

    /**
     * @param timezone The timezone
     */
    public void setTimezone(Integer timezone) {
        this.timezone = timezone;
    }

    /**
     * @return The hour
     */
    public Integer getHour() {
        return hour;
    }

    /**
     * @param hour The hour
     */
    public void setHour(Integer hour) {
        this.hour = hour;
    }

    /**
     * @return The minute
     */
    public Integer getMinute() {
        return minute;
    }

    /**
     * @param minute The minute
     */
    public void setMinute(Integer minute) {
        this.minute = minute;
    }

    /**
     * @return The second
     */
    public Integer getSecond() {
        return second;
    }

    /**
     * @param second The second
     */
    public void setSecond(Integer second) {
        this.second = second;
    }

    /**
     * @return The fractionalSecond
     */
    public Double getFractionalSecond() {
        return fractionalSecond;
    }

    /**
     * @param fractionalSecond The fractionalSecond
     */
    public void setFractionalSecond(Double fractionalSecond) {
        this.fractionalSecond = fractionalSecond;
    }

}
