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
    @Expose
    private String price;
    @Expose
    private List<LatestReview> latestReviews = new ArrayList<LatestReview>();
    @Expose
    private String mobileUrl;
    @Expose
    private String bestPhotoUrl;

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

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public Integer getTotalHotelsCountInDestination() {
        return totalHotelsCountInDestination;
    }

    public void setTotalHotelsCountInDestination(Integer totalHotelsCountInDestination) {
        this.totalHotelsCountInDestination = totalHotelsCountInDestination;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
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
