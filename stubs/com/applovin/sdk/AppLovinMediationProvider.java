// Stand-in for the AppLovin MAX SDK (com.applovin.sdk): not served; plain replacement that lets the project's code run.
package com.applovin.sdk;

public final class AppLovinMediationProvider {
    public static final String MAX = "max";

    private AppLovinMediationProvider() {
    }
}
