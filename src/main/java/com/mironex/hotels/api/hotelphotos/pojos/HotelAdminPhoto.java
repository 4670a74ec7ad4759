package com.mironex.hotels.api.hotelphotos.pojos;

import com.google.gson.annotations.Expose;

/**
 * One admin photo of a hotel.
 */
public class HotelAdminPhoto {

    @Expose
    private String url;
    @Expose
    private String caption;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

}
