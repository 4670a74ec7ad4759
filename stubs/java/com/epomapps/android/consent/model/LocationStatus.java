// Stand-in for the Epom consent SDK: where the user is, as far as consent rules go.
package com.epomapps.android.consent.model;

public enum LocationStatus {
    IN_EEA,
    NOT_IN_EEA
}
