package com.mironex.api.destinationphotos.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One page of a destination's photos.
 */
public class DestinationPhotosPojo {

    /**
     * Null when the response has no "_embedded" key. Check it before reading the photos.
     */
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

    public Integer getPageCount() {
        return pageCount;
    }

}
