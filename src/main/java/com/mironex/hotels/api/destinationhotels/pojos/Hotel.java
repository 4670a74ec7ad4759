package com.mironex.hotels.api.destinationhotels.pojos;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * One hotel of a destination. Price, star rating and rating come as strings.
 */
public class Hotel {

    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private String price;
    @Expose
    private String starRating;
    @Expose
    private String rating;
    @Expose
    private Integer rank;
    @Expose
    private Integer totalHotelsCountInDestination;
    @Expose
    private Integer ratingsCount;
    @Expose
    private Integer reviewsCount;
    @Expose
    private String bestPhotoUrl;
    @Expose
    private List<LatestReview> latestReviews = new ArrayList<LatestReview>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStarRating() {
        return starRating;
    }

    public void setStarRating(String starRating) {
        this.starRating = starRating;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public Integer getTotalHotelsCountInDestination() {
        return totalHotelsCountInDestination;
    }

    public void setTotalHotelsCountInDestination(Integer totalHotelsCountInDestination) {
        this.totalHotelsCountInDestination = totalHotelsCountInDestination;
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

    public List<LatestReview> getLatestReviews() {
        return latestReviews;
    }

    public void setLatestReviews(List<LatestReview> latestReviews) {
        this.latestReviews = latestReviews;
    }

}
