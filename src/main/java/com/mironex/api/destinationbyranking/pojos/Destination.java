/*
 * One ranked destination, parsed by Gson from the destinations list of a
 * GetDestinationsByRankingPojo page: id, name, state and cover photo URL, all as strings.
 */
package com.mironex.api.destinationbyranking.pojos;

import com.google.gson.annotations.Expose;

/**
 * One destination of the ranked list.
 */
public class Destination {

    @Expose
    private String id;
    @Expose
    private String displayName;
    @Expose
    private String stateName;
    @Expose
    private String coverPhotoUrl;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getStateName() {
        return stateName;
    }

    public String getCoverPhotoUrl() {
        return coverPhotoUrl;
    }

}
