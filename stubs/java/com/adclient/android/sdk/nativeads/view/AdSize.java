// Stand-in for the Epom AdClient SDK: banner sizes.
package com.adclient.android.sdk.nativeads.view;

public enum AdSize {
    SMART_BANNER
}
