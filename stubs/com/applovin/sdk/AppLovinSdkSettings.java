// Stand-in for the AppLovin MAX SDK (com.applovin.sdk): not served; plain replacement that lets the project's code run.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean muted;

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
