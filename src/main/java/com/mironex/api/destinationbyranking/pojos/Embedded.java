package com.mironex.api.destinationbyranking.pojos;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for the embedded block of a destinations-by-ranking response.
 */
public class Embedded {

    /**
     * Empty, not null, when the response omits the key, though an explicit null still yields null.
     */
    @Expose
    private List<Destination> destinations = new ArrayList<Destination>();

    public List<Destination> getDestinations() {
        return destinations;
    }

}
