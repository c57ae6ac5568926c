/*
 * Builds the bidding payload for one Smaato request. The constructor collects a signal token from
 * the Smaato SDK and stores it in a JSON object together with the unit, publisher and SDK version
 * fields. fillBannerData can then add a width and height, and toRequestJSONObject returns that
 * same object. isValid checks only that a token was collected, so callers build, fill, then check
 * before sending.
 */
package com.brilano.sdk.mediation.adapters.smaato;

import android.content.Context;
import android.text.TextUtils;

import com.brilano.sdk.core.api.ATBidRequestInfo;
import com.brilano.sdk.core.api.ATInitMediation;
import com.smaato.sdk.core.SmaatoSdk;

import java.util.Map;

import org.json.JSONObject;

public class SmBidRequestInfo extends ATBidRequestInfo {
    String bidToken;
    JSONObject bidParams;

    /**
     * Any exception is swallowed here, which leaves bidParams partly filled and bidToken possibly
     * null; isValid then reports the info as invalid.
     */
    SmBidRequestInfo(Context context, Map<String,Object> serverExtra) {
        bidParams = new JSONObject();
        try {
            String placementId = ATInitMediation.getStringFromMap(serverExtra, "unit_id");
            String publisherId = ATInitMediation.getStringFromMap(serverExtra, "pub_id");

            bidToken = SmaatoSdk.collectSignals(context);
            bidParams.put("unit_id", placementId);
            bidParams.put("bid_token", bidToken);
            bidParams.put("display_manager_ver", SmInitManager.getInstance().getNetworkVersion());
            bidParams.put("account_id", publisherId);//Here we set is publisher id.

        } catch (Throwable e) {
        }
    }

    /**
     * Banner type bidding need
     * @param serverExtra
     * @param isBanner
     */
    public void fillBannerData(Map<String,Object> serverExtra, boolean isBanner) {
        try {
            if (isBanner) {
                // Falls back to "320x50" when the map has no size. For example, "300x250" splits
                // into 300 and 250. A value that does not split into exactly two parts adds
                // nothing, and a non-numeric part throws and is ignored.
                String bannerSize = ATInitMediation.getStringFromMap(serverExtra, "size", "320x50");

                if (!TextUtils.isEmpty(bannerSize)) {
                    String[] array = bannerSize.split("x");
                    if (array.length == 2) {
                        bidParams.put("ad_width", Integer.parseInt(array[0]));
                        bidParams.put("ad_height", Integer.parseInt(array[1]));
                    }
                }
            }

        } catch (Throwable e) {
        }
    }

    /**
     * True when the token is non-empty; the other fields are not checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(bidToken);
    }

    @Override
    public JSONObject toRequestJSONObject() {
        return bidParams;
    }
}
