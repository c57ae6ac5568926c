// Stand-in for the Google User Messaging Platform (com.google.android.ump): not served; plain replacement that lets the project's code run.
package com.google.android.ump;

/** Nothing in the request changes the stand-in's answer. */
public final class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static final class Builder {

        public Builder setConsentDebugSettings(ConsentDebugSettings consentDebugSettings) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
