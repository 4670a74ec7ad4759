// Stand-in for the Epom consent SDK: consent states.
package com.epomapps.android.consent.model;

public enum ConsentStatus {
    UNKNOWN
}
