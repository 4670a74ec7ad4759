// Stand-in for the Epom consent SDK: the status-update listener.
package com.epomapps.android.consent;

import com.epomapps.android.consent.model.ConsentStatus;
import com.epomapps.android.consent.model.LocationStatus;

public interface OnConsentStatusUpdateListener {
    void onConsentStateUpdated(ConsentStatus consentStatus, LocationStatus locationStatus);

    void onFailed(String errorDescription);
}
