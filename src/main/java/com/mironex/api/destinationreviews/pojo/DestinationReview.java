package com.mironex.api.destinationreviews.pojo;

import com.google.gson.annotations.Expose;

/**
 * One review of a destination.
 */
public class DestinationReview {

    @Expose
    private String title;
    @Expose
    private String fullComment;
    @Expose
    private String overAllRating;
    @Expose
    private Reviewer reviewer;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFullComment() {
        return fullComment;
    }

    public void setFullComment(String fullComment) {
        this.fullComment = fullComment;
    }

    public String getOverAllRating() {
        return overAllRating;
    }

    public void setOverAllRating(String overAllRating) {
        this.overAllRating = overAllRating;
    }

    public Reviewer getReviewer() {
        return reviewer;
    }

    public void setReviewer(Reviewer reviewer) {
        this.reviewer = reviewer;
    }

}
