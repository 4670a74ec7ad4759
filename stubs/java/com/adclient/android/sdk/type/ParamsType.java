// Stand-in for the Epom AdClient SDK: the configuration keys.
package com.adclient.android.sdk.type;

public enum ParamsType {
    AD_PLACEMENT_KEY,
    ADTYPE,
    AD_SERVER_URL,
    REFRESH_INTERVAL
}
