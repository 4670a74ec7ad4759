/*
 * Gson target for one attraction's details response. Scalar fields come from JSON keys of the same
 * name, and the two lists hold nested Timing and LatestReview objects of this package. After
 * parsing the object is only read, apart from setLatestReviews, which swaps in a different review
 * list.
 */
package com.mironex.api.attractiondetails.pojos;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Details of one attraction, with its opening times and latest reviews.
 */
public class AttractionDetailsPojo {

    /**
     * Boxed Double rather than double, so a response without coordinates leaves null here instead
     * of 0.0; check for null before using them as a position.
     */
    @Expose
    private Double latitude;
    @Expose
    private Double longitude;
    @Expose
    private Double rating;
    @Expose
    private String address;
    @Expose
    private String bestTime;
    @Expose
    private String lengthOfVisit;
    /**
     * Boxed like the rating, so a missing count reads as null, and unboxing it into an int then
     * throws NullPointerException.
     */
    @Expose
    private Integer ratingsCount;
    @Expose
    private Integer reviewsCount;
    @Expose
    private Integer rank;
    @Expose
    private Integer totalAttractionInDestination;
    /**
     * Starts as an empty list, so a response with no timing key still gives a list to loop over
     * rather than null.
     */
    @Expose
    private List<Timing> timing = new ArrayList<Timing>();
    @Expose
    private List<LatestReview> latestReviews = new ArrayList<LatestReview>();
    @Expose
    private String mobileUrl;
    @Expose
    private String bestPhotoUrl;

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getRating() {
        return rating;
    }

    public String getAddress() {
        return address;
    }

    public String getBestTime() {
        return bestTime;
    }

    public String getLengthOfVisit() {
        return lengthOfVisit;
    }

    public Integer getRatingsCount() {
        return ratingsCount;
    }

    public Integer getReviewsCount() {
        return reviewsCount;
    }

    public Integer getRank() {
        return rank;
    }

    public Integer getTotalAttractionInDestination() {
        return totalAttractionInDestination;
    }

    public List<Timing> getTiming() {
        return timing;
    }

    public List<LatestReview> getLatestReviews() {
        return latestReviews;
    }

    /**
     * Replaces the reference, not the contents; a list handed out earlier by getLatestReviews
     * still points at the old reviews.
     */
    public void setLatestReviews(List<LatestReview> latestReviews) {
        this.latestReviews = latestReviews;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public String getBestPhotoUrl() {
        return bestPhotoUrl;
    }

}
