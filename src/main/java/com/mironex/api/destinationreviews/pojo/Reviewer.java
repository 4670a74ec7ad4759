/*
 * Author of one DestinationReview: display name and profile photo URL, both plain strings from the
 * nested reviewer object.
 */
package com.mironex.api.destinationreviews.pojo;

import com.google.gson.annotations.Expose;

/**
 * The author of a review.
 */
public class Reviewer {

    @Expose
    private String displayName;
    @Expose
    private String profilePhotoUrl;

    public String getDisplayName() {
        return displayName;
    }

    public String getProfilePhotoUrl() {
        return profilePhotoUrl;
    }

}
