/*
 * One entry of a hotel user photos page: image URL and caption, parsed by Gson the same way as the
 * admin photos.
 */
package com.mironex.hotels.api.hoteluserphotos.pojos;

import com.google.gson.annotations.Expose;

/**
 * One user photo of a hotel.
 */
public class HotelUgcPhoto {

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
