// Stand-in for the brilano mediation SDK (com.brilano.sdk): not served; plain replacement that lets the project's code run.
package com.brilano.sdk.core.api;

public interface ATBiddingListener {
    /** baseAd is the loaded ad kept with a winning bid, or null. */
    void onC2SBiddingResultWithCache(ATBiddingResult result, BaseAd baseAd);
}
