// Stand-in for the Smaato SDK (com.smaato.sdk): not served; plain replacement that lets the project's code run.
package com.smaato.sdk.iahb;

import org.json.JSONException;
import org.json.JSONObject;

/** A bid payload (JSON) won outside the SDK. */
public final class InAppBid {

    final JSONObject json;

    private InAppBid(JSONObject json) {
        this.json = json;
    }

    /** @throws IllegalArgumentException when the payload is not a JSON object */
    public static InAppBid create(String json) {
        try {
            return new InAppBid(new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException("in-app bid is not JSON: " + e.getMessage(), e);
        }
    }
}
