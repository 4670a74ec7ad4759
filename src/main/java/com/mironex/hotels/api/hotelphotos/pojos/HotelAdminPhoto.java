/*
 * One entry of a hotel admin photos page: image URL and caption, both strings from Gson.
 */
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

    public String getCaption() {
        return caption;
    }

}
