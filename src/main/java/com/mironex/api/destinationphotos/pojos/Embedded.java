/*
 * Gson model for the embedded block of a destination-photos response, which holds the
 * destination_photos array.
 */
package com.mironex.api.destinationphotos.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Embedded {

    /**
     * Starts as an empty list, so an absent key leaves it empty; an explicit JSON null or
     * setDestinationPhotos(null) makes it null.
     */
    @SerializedName("destination_photos")
    @Expose
    private List<DestinationPhoto> destinationPhotos = new ArrayList<DestinationPhoto>();

    /**
     * 
     * @return
     *     The destinationPhotos
     */
    public List<DestinationPhoto> getDestinationPhotos() {
        return destinationPhotos;
    }

    /**
     * 
     * @param destinationPhotos
     *     The destination_photos
     */
    public void setDestinationPhotos(List<DestinationPhoto> destinationPhotos) {
        this.destinationPhotos = destinationPhotos;
    }

}
