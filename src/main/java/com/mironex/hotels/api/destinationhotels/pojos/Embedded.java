package com.mironex.hotels.api.destinationhotels.pojos;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for the embedded block of a destination hotels response.
 */
public class Embedded {

    /**
     * Empty, not null, when the key is missing from the response.
     */
    @Expose
    private List<Hotel> hotels = new ArrayList<Hotel>();

    public List<Hotel> getHotels() {
        return hotels;
    }

}
