/*
 * One entry of a destination hotels page, parsed by Gson. Text fields and boxed numbers are null
 * when their key is missing, while latestReviews falls back to an empty list. Its LatestReview is
 * this package's title-and-date type, not the fuller one under hoteldetails.
 */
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
    /**
     * As text, sorting or comparing hotels by price needs parsing first, and a missing price stays
     * null.
     */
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

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getStarRating() {
        return starRating;
    }

    public String getRating() {
        return rating;
    }

    public Integer getRank() {
        return rank;
    }

    public Integer getTotalHotelsCountInDestination() {
        return totalHotelsCountInDestination;
    }

    public Integer getRatingsCount() {
        return ratingsCount;
    }

    public Integer getReviewsCount() {
        return reviewsCount;
    }

    public String getBestPhotoUrl() {
        return bestPhotoUrl;
    }

    public List<LatestReview> getLatestReviews() {
        return latestReviews;
    }

}
