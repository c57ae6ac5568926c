// Stand-in for the brilano mediation SDK (com.brilano.sdk): not served; plain replacement that lets the project's code run.
package com.brilano.sdk.interstitial.unitgroup.api;

/** What a custom interstitial adapter reports while its ad shows. */
public interface CustomInterstitialEventListener {
    void onInterstitialAdShow();

    void onInterstitialAdVideoStart();

    void onInterstitialAdVideoError(String errorCode, String errorMsg);

    void onInterstitialAdClicked();

    void onInterstitialAdClose();
}
