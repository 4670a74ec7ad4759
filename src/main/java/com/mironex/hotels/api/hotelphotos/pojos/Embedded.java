/*
 * Gson model for the embedded block of a hotel-photos response, which holds the hotel_admin_photos
 * array.
 */
package com.mironex.hotels.api.hotelphotos.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Embedded {

    /**
     * Initialised empty, so a response without this key yields an empty list; a JSON null or a
     * null passed to the setter leaves null.
     */
    @SerializedName("hotel_admin_photos")
    @Expose
    private List<HotelAdminPhoto> hotelAdminPhotos = new ArrayList<HotelAdminPhoto>();

    /**
     * 
     * @return
     *     The hotelAdminPhotos
     */
    public List<HotelAdminPhoto> getHotelAdminPhotos() {
        return hotelAdminPhotos;
    }

    /**
     * 
     * @param hotelAdminPhotos
     *     The hotel_admin_photos
     */
    public void setHotelAdminPhotos(List<HotelAdminPhoto> hotelAdminPhotos) {
        this.hotelAdminPhotos = hotelAdminPhotos;
    }

}
