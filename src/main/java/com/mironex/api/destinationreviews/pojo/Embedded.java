/*
 * Holds the review list of one DestinationReviewsPojo page, which Gson fills from the key named on
 * the field.
 */
package com.mironex.api.destinationreviews.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for the embedded block of a destination reviews response.
 */
public class Embedded {

    /**
     * Starts as an empty list, so a page without that key gives an empty list, not null.
     */
    @SerializedName("destination_reviews")
    @Expose
    private List<DestinationReview> destinationReviews = new ArrayList<DestinationReview>();

    public List<DestinationReview> getDestinationReviews() {
        return destinationReviews;
    }

    /**
     * Swaps the whole list; references handed out earlier by getDestinationReviews still point at
     * the old one.
     */
    public void setDestinationReviews(List<DestinationReview> destinationReviews) {
        this.destinationReviews = destinationReviews;
    }

}
