/*
 * One entry of Embedded.destinationReviews, parsed by Gson; same fields as the attraction and
 * hotel review classes, but its reviewer is this package's Reviewer.
 */
package com.mironex.api.destinationreviews.pojo;

import com.google.gson.annotations.Expose;

/**
 * One review of a destination.
 */
public class DestinationReview {

    @Expose
    private String title;
    @Expose
    private String fullComment;
    /**
     * Kept as text, so any numeric use needs parsing first.
     */
    @Expose
    private String overAllRating;
    @Expose
    private Reviewer reviewer;

    public String getTitle() {
        return title;
    }

    public String getFullComment() {
        return fullComment;
    }

    public String getOverAllRating() {
        return overAllRating;
    }

    public Reviewer getReviewer() {
        return reviewer;
    }

}
