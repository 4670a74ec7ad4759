// Stand-in for the Epom consent SDK manager: answers at once that the user is outside the EEA and consent is not required.
package com.epomapps.android.consent;

import android.content.Context;

import com.epomapps.android.consent.model.ConsentStatus;
import com.epomapps.android.consent.model.LocationStatus;

public class ConsentInformationManager {

    private static ConsentInformationManager instance;

    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    private ConsentInformationManager() {
    }

    public static synchronized ConsentInformationManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformationManager();
        }
        return instance;
    }

    public void requestConsentStatusUpdate(OnConsentStatusUpdateListener listener) {
        listener.onConsentStateUpdated(consentStatus, getLocationStatus());
    }

    public LocationStatus getLocationStatus() {
        return LocationStatus.NOT_IN_EEA;
    }

    public boolean isConsentRequired() {
        return false;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }
}
