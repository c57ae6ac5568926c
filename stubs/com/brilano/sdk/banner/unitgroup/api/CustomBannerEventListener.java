// Stand-in for the brilano mediation SDK (com.brilano.sdk): not served; plain replacement that lets the project's code run.
package com.brilano.sdk.banner.unitgroup.api;

/** What a custom banner adapter reports once its view is out. */
public interface CustomBannerEventListener {
    void onBannerAdShow();

    void onBannerAdClicked();
}
