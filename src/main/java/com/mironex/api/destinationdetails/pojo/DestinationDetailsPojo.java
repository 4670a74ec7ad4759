/*
 * Gson target for one destination's details response; unlike the ranked list's Destination it has
 * bestPhotoUrl instead of coverPhotoUrl, plus rating, counts and a mobile URL.
 */
package com.mironex.api.destinationdetails.pojo;

import com.google.gson.annotations.Expose;

/**
 * Details of one destination: names, cover photo, rating out of 7 and counts.
 */
public class DestinationDetailsPojo {

    @Expose
    private String id;
    @Expose
    private String displayName;
    @Expose
    private String stateName;
    @Expose
    private String bestPhotoUrl;
    /**
     * Boxed, so a destination with no rating leaves null; unboxing it for arithmetic then throws
     * NullPointerException.
     */
    @Expose
    private Double rating;
    /**
     * The two counts are likewise null when their keys are absent.
     */
    @Expose
    private Integer ratingsCount;
    @Expose
    private Integer reviewsCount;
    @Expose
    private String mobileUrl;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getStateName() {
        return stateName;
    }

    public String getBestPhotoUrl() {
        return bestPhotoUrl;
    }

    public Double getRating() {
        return rating;
    }

    public Integer getRatingsCount() {
        return ratingsCount;
    }

    public Integer getReviewsCount() {
        return reviewsCount;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

}
