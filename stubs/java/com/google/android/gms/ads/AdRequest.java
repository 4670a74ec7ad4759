// Stand-in for Google Mobile Ads: an ad request that carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    /** Error code a load reports here: there is never an ad to fill the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
