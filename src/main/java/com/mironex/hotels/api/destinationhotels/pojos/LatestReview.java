package com.mironex.hotels.api.destinationhotels.pojos;

import com.google.gson.annotations.Expose;

/**
 * Title and date ("yyyy-MM-dd HH:mm:ss") of one of a hotel's latest reviews.
 */
public class LatestReview {

    @Expose
    private String title;
    /**
     * Kept as text. Parse it with "yyyy-MM-dd HH:mm:ss" before comparing or reformatting dates.
     */
    @Expose
    private String reviewDate;

    public String getTitle() {
        return title;
    }

    public String getReviewDate() {
        return reviewDate;
    }

}
