package com.mironex.api.destinationbyranking.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One page of the top destinations, ordered by rank.
 */
public class GetDestinationsByRankingPojo {

    /**
     * Null when the response omits "_embedded". The Integer pageCount is likewise null when its
     * key is missing.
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
