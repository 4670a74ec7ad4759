/*
 * Gson target for one hotel's details response. Scalar fields map from same-named keys, and
 * latestReviews holds full reviews of this package's LatestReview with its nested Reviewer. Unlike
 * the list's Hotel, it has coordinates, an address and a mobile URL, but no star rating.
 */
package com.mironex.hotels.api.hoteldetails.pojos;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Details of one hotel, with its latest reviews. The rating comes as a string.
 */
public class HotelDetailsPojo {

    @Expose
    private String id;
    @Expose
    private String name;
    /**
     * Boxed Doubles, so a hotel without coordinates leaves null rather than 0.0.
     */
    @Expose
    private Double latitude;
    @Expose
    private Double longitude;
    @Expose
    private String rating;
    @Expose
    private String address;
    @Expose
    private Integer ratingsCount;
    @Expose
    private Integer reviewsCount;
    @Expose
    private Integer rank;
    @Expose
    private Integer totalHotelsCountInDestination;
    /**
     * Text like the rating: not parsed here, and null when absent.
     */
    @Expose
    private String price;
    /**
     * Empty by default, so a response without reviews still gives a list to loop over.
     */
    @Expose
    private List<LatestReview> latestReviews = new ArrayList<LatestReview>();
    @Expose
    private String mobileUrl;
    @Expose
    private String bestPhotoUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getRating() {
        return rating;
    }

    public String getAddress() {
        return address;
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

    public Integer getTotalHotelsCountInDestination() {
        return totalHotelsCountInDestination;
    }

    public String getPrice() {
        return price;
    }

    public List<LatestReview> getLatestReviews() {
        return latestReviews;
    }

    /**
     * Replaces the reference; lists handed out earlier by getLatestReviews are unaffected.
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
