// Stand-in for the AdMob mediation adapter (com.google.ads.mediation.admob): not served; plain replacement that lets the project's code run.
package com.google.ads.mediation.admob;

/** Only the class is used: it keys the AdMob network extras of an AdRequest. */
public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
