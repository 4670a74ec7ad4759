// Stand-in for the Epom consent SDK form: there is no form here (the manager never asks for one).
package com.epomapps.android.consent;

import android.app.Activity;

public class ConsentForm {

    public static Builder createBuilder(Activity activity) {
        return new Builder();
    }

    public void load() {
    }

    public void show() {
    }

    public static class Builder {
        public Builder withListener(ConsentFormListener listener) {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm();
        }
    }
}
