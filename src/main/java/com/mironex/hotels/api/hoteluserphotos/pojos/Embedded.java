/*
 * Gson model for the embedded block of a hotel user-photos response, which holds the
 * hotel_ugc_photos array.
 */
package com.mironex.hotels.api.hoteluserphotos.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Embedded {

    /**
     * Empty by default, so an absent key gives an empty list; a JSON null or a null passed to the
     * setter replaces it with null.
     */
    @SerializedName("hotel_ugc_photos")
    @Expose
    private List<HotelUgcPhoto> hotelUgcPhotos = new ArrayList<HotelUgcPhoto>();

    /**
     * 
     * @return
     *     The hotelUgcPhotos
     */
    public List<HotelUgcPhoto> getHotelUgcPhotos() {
        return hotelUgcPhotos;
    }

    /**
     * 
     * @param hotelUgcPhotos
     *     The hotel_ugc_photos
     */
    public void setHotelUgcPhotos(List<HotelUgcPhoto> hotelUgcPhotos) {
        this.hotelUgcPhotos = hotelUgcPhotos;
    }

}
