/*
 * One entry of the attractions list in a destination attractions page, parsed by Gson; the id is a
 * string and the numeric fields are boxed, so absent keys read as null.
 */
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
    /**
     * The only image link of an attraction in this listing; coordinates, address and a mobile URL
     * come only with AttractionDetailsPojo.
     */
    @Expose
    private String bestPhotoUrl;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Double getRating() {
        return rating;
    }

    public Integer getTotalAttractionInDestination() {
        return totalAttractionInDestination;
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

}
