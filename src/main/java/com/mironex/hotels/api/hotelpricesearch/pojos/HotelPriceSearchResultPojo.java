package com.mironex.hotels.api.hotelpricesearch.pojos;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * The offers of every booking provider for one hotel and a date range.
 */
public class HotelPriceSearchResultPojo {

    /**
     * Empty, not null, when the response has no "provider" key.
     */
    @Expose
    private List<Provider> provider = new ArrayList<Provider>();

    public List<Provider> getProvider() {
        return provider;
    }

}
