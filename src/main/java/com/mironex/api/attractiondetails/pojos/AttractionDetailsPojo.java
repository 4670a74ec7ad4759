package com.mironex.api.attractiondetails.pojos;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Details of one attraction, with its opening times and latest reviews.
 */
public class AttractionDetailsPojo {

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
    @Expose
    private Integer ratingsCount;
    @Expose
    private Integer reviewsCount;
    @Expose
    private Integer rank;
    @Expose
    private Integer totalAttractionInDestination;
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

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getRating() {
        return rating;
    }

    public void setRating(Double rating) {
        this.rating = rating;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBestTime() {
        return bestTime;
    }

    public void setBestTime(String bestTime) {
        this.bestTime = bestTime;
    }

    public String getLengthOfVisit() {
        return lengthOfVisit;
    }

    public void setLengthOfVisit(String lengthOfVisit) {
        this.lengthOfVisit = lengthOfVisit;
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

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public Integer getTotalAttractionInDestination() {
        return totalAttractionInDestination;
    }

    public void setTotalAttractionInDestination(Integer totalAttractionInDestination) {
        this.totalAttractionInDestination = totalAttractionInDestination;
    }

    public List<Timing> getTiming() {
        return timing;
    }

    public void setTiming(List<Timing> timing) {
        this.timing = timing;
    }

    public List<LatestReview> getLatestReviews() {
        return latestReviews;
    }

    public void setLatestReviews(List<LatestReview> latestReviews) {
        this.latestReviews = latestReviews;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }

    public String getBestPhotoUrl() {
        return bestPhotoUrl;
    }

    public void setBestPhotoUrl(String bestPhotoUrl) {
        this.bestPhotoUrl = bestPhotoUrl;
    }

}
