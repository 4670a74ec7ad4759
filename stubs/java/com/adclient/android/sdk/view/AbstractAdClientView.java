// Stand-in for the Epom AdClient SDK: the common type of its ads, handed to listeners; here no ad ever loads.
package com.adclient.android.sdk.view;

import com.adclient.android.sdk.type.ParamsType;

import java.util.Map;

public abstract class AbstractAdClientView {

    public void setConfiguration(Map<ParamsType, Object> configuration) {
    }

    public boolean isAdLoaded() {
        return false;
    }
}
