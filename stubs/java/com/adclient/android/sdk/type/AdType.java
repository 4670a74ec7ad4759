// Stand-in for the Epom AdClient SDK: the ad types.
package com.adclient.android.sdk.type;

public enum AdType {
    INTERSTITIAL
}
