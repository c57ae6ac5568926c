// Stand-in for the Smaato SDK (com.smaato.sdk): not served; plain replacement that lets the project's code run.
package com.smaato.sdk.interstitial;

public enum InterstitialError {
    NO_AD_AVAILABLE, AD_ALREADY_SHOWN
}
