package com.mironex.api.attractionsreviews.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for the embedded block of an attraction reviews response.
 */
public class Embedded {

    /**
     * The JSON key is "attraction_reviews". When that key is missing, this field stays an empty
     * list rather than null.
     */
    @SerializedName("attraction_reviews")
    @Expose
    private List<AttractionReview> attractionReviews = new ArrayList<AttractionReview>();

    public List<AttractionReview> getAttractionReviews() {
        return attractionReviews;
    }

}
