// Stand-in for the AppLovin MAX SDK (com.applovin.sdk): not served; plain replacement that lets the project's code run.
package com.applovin.sdk;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** What the SDK knows about the user; the country is the device locale's. */
public class AppLovinSdkConfiguration {
    /** EEA countries, the UK and Switzerland, where the GDPR consent flow applies. */
    private static final List<String> GDPR_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ",
            "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH");

    public enum ConsentFlowUserGeography {
        GDPR, OTHER
    }

    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        return GDPR_COUNTRIES.contains(getCountryCode().toUpperCase(Locale.ROOT))
                ? ConsentFlowUserGeography.GDPR : ConsentFlowUserGeography.OTHER;
    }
}
