package com.ralterix.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One named charge of a fare reply (an entry of FareInfoResult.Fare_Info.fareDetailsList), shown
 * as a key/value row on the fare screen.
 */
public class Detail {

    /**
     * Either field is null when its key is missing from the reply.
     */
    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("value")
    @Expose
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

}
