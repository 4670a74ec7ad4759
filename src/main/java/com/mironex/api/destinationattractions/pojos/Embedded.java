package com.mironex.api.destinationattractions.pojos;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for the embedded block of a destination attractions response.
 */
public class Embedded {

    /**
     * A missing key leaves this empty list in place, but an explicit JSON null replaces it.
     */
    @Expose
    private List<Attraction> attractions = new ArrayList<Attraction>();

    public List<Attraction> getAttractions() {
        return attractions;
    }

}
