package com.garrodex.search_history_screens.search_trains;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One saved train search: source and destination station codes and the date text as shown
 * ("dd/MM/yyyy" or "All days"). Stored as Gson JSON in the "historycache" preference and handed
 * back to the search screen in the "history" extra.
 */
public class SearchTrainsHistoryItem {

    /**
     * Entries already saved keep their old keys, so changing a SerializedName here makes that
     * field read back as null.
     */
    @SerializedName("source")
    @Expose
    private String source;
    @SerializedName("destination")
    @Expose
    private String destination;
    /**
     * Holds either a formatted date or "All days", so check for that text before parsing it as a
     * date.
     */
    @SerializedName("date")
    @Expose
    private String date;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

}
