// Stand-in for the Epom consent SDK: the consent form listener.
package com.epomapps.android.consent;

import com.epomapps.android.consent.model.ConsentStatus;

public interface ConsentFormListener {
    void onConsentFormLoaded();

    void onConsentFormOpened();

    void onConsentFormError(String errorDescription);

    void onConsentFormClosed(ConsentStatus status, Boolean isRewardable);
}
