// Stand-in for the brilano mediation SDK (com.brilano.sdk): not served; plain replacement that lets the project's code run.
package com.brilano.sdk.nativead.api;

import com.brilano.sdk.core.api.ATAdInfo;

public interface ATNativeDislikeListener {
    /** The close view given in ATNativePrepareInfo was clicked. */
    void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo adInfo);
}
