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

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getCoverPhotoUrl() {
        return coverPhotoUrl;
    }

    public void setCoverPhotoUrl(String coverPhotoUrl) {
        this.coverPhotoUrl = coverPhotoUrl;
    }

}
