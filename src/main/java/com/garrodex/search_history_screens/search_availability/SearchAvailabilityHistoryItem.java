package com.garrodex.search_history_screens.search_availability;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One saved seat-availability search: source and destination station codes, the date text
 * ("dd/MM/yyyy") and the ticket class code. Stored as Gson JSON in the history preference and
 * handed back to the seat-availability screen in the "history" extra.
 */
public class SearchAvailabilityHistoryItem {

    /**
     * These JSON keys, not the field names, are what saved history holds. Changing a key string
     * makes entries saved under the old key read back with that field null.
     */
    @SerializedName("source")
    @Expose
    private String source;
    /**
     * The key is "destn", not "destination" as in the train history item, so JSON from one item
     * type does not fill the other.
     */
    @SerializedName("destn")
    @Expose
    private String destn;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("tktClass")
    @Expose
    private String tktClass;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDestn() {
        return destn;
    }

    public void setDestn(String destn) {
        this.destn = destn;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTktClass() {
        return tktClass;
    }

    public void setTktClass(String tktClass) {
        this.tktClass = tktClass;
    }

}
