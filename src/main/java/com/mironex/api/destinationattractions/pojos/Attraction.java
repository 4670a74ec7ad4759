package com.mironex.api.destinationattractions.pojos;

import com.google.gson.annotations.Expose;

/**
 * One attraction of a destination.
 */
public class Attraction {

    @Expose
    private String id;
    @Expose
    private String displayName;
    @Expose
    private Double rating;
    @Expose
    private Integer totalAttractionInDestination;
    @Expose
    private Integer ratingsCount;
    @Expose
    private Integer reviewsCount;
    @Expose
    private String bestPhotoUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Double getRating() {
        return rating;
    }

    public void setRating(Double rating) {
        this.rating = rating;
    }

    public Integer getTotalAttractionInDestination() {
        return totalAttractionInDestination;
    }

    public void setTotalAttractionInDestination(Integer totalAttractionInDestination) {
        this.totalAttractionInDestination = totalAttractionInDestination;
    }

    public Integer getRatingsCount() {
        return ratingsCount;
    }

    public void setRatingsCount(Integer ratingsCount) {
        this.ratingsCount = ratingsCount;
    }

    public Integer getReviewsCount() {
        return reviewsCount;
    }

    public void setReviewsCount(Integer reviewsCount) {
        this.reviewsCount = reviewsCount;
    }

    public String getBestPhotoUrl() {
        return bestPhotoUrl;
    }

    public void setBestPhotoUrl(String bestPhotoUrl) {
        this.bestPhotoUrl = bestPhotoUrl;
    }

}
