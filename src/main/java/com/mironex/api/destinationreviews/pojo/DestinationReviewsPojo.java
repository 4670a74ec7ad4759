package com.mironex.api.destinationreviews.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One page of a destination's reviews.
 */
public class DestinationReviewsPojo {

    @SerializedName("_embedded")
    @Expose
    private Embedded embedded;
    /**
     * How many pages the listing has; the scroll listener asks for pages up to it.
     */
    @SerializedName("page_count")
    @Expose
    private Integer pageCount;

    public Embedded getEmbedded() {
        return embedded;
    }

    /**
     * Lets a caller swap in another reviews block. The object passed in is stored as is, not
     * copied.
     */
    public void setEmbedded(Embedded embedded) {
        this.embedded = embedded;
    }

    public Integer getPageCount() {
        return pageCount;
    }

}
