/*
 * One photo entry of a destination photos page: image URL and caption, both strings read by Gson.
 */
package com.mironex.api.destinationphotos.pojos;

import com.google.gson.annotations.Expose;

/**
 * One photo of a destination.
 */
public class DestinationPhoto {

    @Expose
    private String url;
    @Expose
    private String caption;

    public String getUrl() {
        return url;
    }

    public String getCaption() {
        return caption;
    }

}
