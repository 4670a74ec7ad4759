// Stand-in for the Epom consent SDK form: there is no form here; load() reports an error to the listener.
package com.epomapps.android.consent;

import android.app.Activity;

public class ConsentForm {

    private final ConsentFormListener listener;

    private ConsentForm(ConsentFormListener listener) {
        this.listener = listener;
    }

    public static Builder createBuilder(Activity activity) {
        return new Builder();
    }

    public void load() {
        if (listener != null) {
            listener.onConsentFormError("No consent form in this build");
        }
    }

    public void show() {
    }

    public static class Builder {
        private ConsentFormListener listener;

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(listener);
        }
    }
}
