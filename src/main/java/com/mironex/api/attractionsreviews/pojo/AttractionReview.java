/*
 * Gson model of one attraction review, carrying its text, rating, reviewer, date, photos and a
 * links block; each field has a plain getter and setter.
 */
package com.mironex.api.attractionsreviews.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AttractionReview {

    /**
     * With no SerializedName, this field and the other plain ones match JSON keys spelled exactly
     * like the field names; Expose matters only when Gson is built to exclude unexposed fields.
     */
    @Expose
    private String id;
    @Expose
    private String title;
    @Expose
    private String fullComment;
    /**
     * The rating arrives as a string and is not converted to a number here.
     */
    @Expose
    private String overAllRating;
    @Expose
    private Reviewer reviewer;
    @Expose
    private String reviewDate;
    /**
     * Typed as Object, so Gson fills it with generic maps, lists, strings or numbers matching
     * whatever JSON arrives.
     */
    @Expose
    private Object photos;
    /**
     * Boxed, so a missing key leaves null rather than 0.
     */
    @Expose
    private Integer isNew;
    @SerializedName("_links")
    @Expose
    private Links_ links;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getReviewDate() {
        return reviewDate;
    }

    public void setReviewDate(String reviewDate) {
        this.reviewDate = reviewDate;
    }

    public Object getPhotos() {
        return photos;
    }

    public void setPhotos(Object photos) {
        this.photos = photos;
    }

    public Integer getIsNew() {
        return isNew;
    }

    public void setIsNew(Integer isNew) {
        this.isNew = isNew;
    }

    public Links_ getLinks() {
        return links;
    }

    /**
     * 
     * @param links
     *     The _links
     */
    public void setLinks(Links_ links) {
        this.links = links;
    }

}
