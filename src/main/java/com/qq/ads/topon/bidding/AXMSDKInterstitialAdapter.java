/*
 * Answers client-side bidding requests for interstitial placements in the mediation SDK. When the
 * AXM probe channel is enabled, it reads the interstitial placement ID and asks AXMManager for a
 * bid on it. A positive bid goes to the listener as a USD success and is logged as an analytics
 * task event; anything else goes back as a failure. Loading and showing do nothing here, and
 * isAdReady always returns false.
 */
package com.qq.ads.topon.bidding;

import android.app.Activity;
import android.content.Context;

import com.qq.ads.AXMManager;
import com.qq.ads.InitAdsImpl;
import com.qq.ads.topon.custom.CustomInterstitialAd;
import com.qq.control.QQSDKAnalytics;
import com.qq.tools.Util_Loggers;
import com.brilano.sdk.core.api.ATAdConst;
import com.brilano.sdk.core.api.ATBiddingListener;
import com.brilano.sdk.core.api.ATBiddingResult;
import com.brilano.sdk.interstitial.unitgroup.api.CustomInterstitialAdapter;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AXMSDKInterstitialAdapter extends CustomInterstitialAdapter {

    /**
     * Assigned only in startBiddingRequest, and only when the probe channel is enabled; otherwise
     * it keeps its previous value, or null on a fresh instance.
     */
    private String placementId;
    private CustomInterstitialAd interstitialAd;

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras, ATBiddingListener biddingListener) {

        if (AXMManager.isProbeAdvanceEnabled("CHANNEL_TOPON")) {
            placementId = InitAdsImpl.getToponAdlist().getInterId();

            // -1.0 is the no-bid value, so if the lookup throws, the request falls through to the
            // failure branch below.
            double axmBid = -1.0;
            try {
                axmBid = AXMManager.getBidIfEligibleAndClear("inter", placementId, "CHANNEL_TOPON");
            } catch (Exception e) {
                Util_Loggers.LogE("AXM: getBidIfEligibleAndClear exception occurred: " + e.getMessage());
            }

            // Zero and negative values count as no bid; for example, a returned 0.85 is reported
            // as a 0.85 USD success, while 0.0 goes to the failure branch.
            if (axmBid > 0) {
                // The result is sent before the analytics logging, so a JSONException there cannot
                // stop the listener from hearing the bid.
                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(axmBid, "", null, ATAdConst.CURRENCY.USD), null);

                try {
                    // With a bid of 0.85, the logged payload is
                    // [{"ad_type":"inter","adx_ecpm":0.85,"ad_name":"topon"}].
                    JSONArray adArray = new JSONArray();
                    JSONObject adObject = new JSONObject();
                    adObject.put("ad_type", "inter");
                    adObject.put("adx_ecpm", axmBid);
                    adObject.put("ad_name", "topon");
                    adArray.put(adObject);
                    QQSDKAnalytics.instance().logTaskEvent("adx_request_start", adArray.toString());
                } catch (JSONException e) {
                    Util_Loggers.LogE("adx_request_startException", e.getMessage());
                }
            } else {
                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("axm no bid"), null);
            }
        } else {
            // A disabled channel reports the same reason text as an empty bid, so the listener
            // cannot tell the two apart.
            biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("axm no bid"), null);
        }
        // Returns true on every path, because each branch has already reported a result through
        // the listener.
        return true;
    }

    @Override
    public boolean isAdReady() {
        // Always false, so the mediation SDK never sees this adapter holding a showable
        // interstitial.
        return false;
    }

    @Override
    public String getNetworkPlacementId() {
        // These identity getters all return empty strings rather than real network values.
        return "";
    }

    @Override
    public String getNetworkSDKVersion() {
        return "";
    }

    @Override
    public String getNetworkName() {
        return "";
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras) {

    }

    @Override
    public void show(Activity activity) {

    }

}
