// Stand-in for the brilano mediation SDK (com.brilano.sdk): not served; plain replacement that lets the project's code run.
package com.brilano.sdk.core.api;

import org.json.JSONObject;

/** What a network adds to a bid request. */
public abstract class ATBidRequestInfo {
    public abstract JSONObject toRequestJSONObject();
}
