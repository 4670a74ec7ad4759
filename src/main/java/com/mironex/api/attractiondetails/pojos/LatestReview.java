/*
 * Gson target for one review inside an attraction's details; the nested reviewer object parses
 * into the Reviewer of this same package.
 */
package com.mironex.api.attractiondetails.pojos;

import com.google.gson.annotations.Expose;

/**
 * One of the latest reviews of an attraction.
 */
public class LatestReview {

    @Expose
    private String title;
    @Expose
    private String fullComment;
    /**
     * Kept as text, not a number.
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
