// Stand-in for the Pangle SDK (com.bytedance.sdk): not served; plain replacement that lets the project's code run.
package com.bytedance.sdk.openadsdk.api.init;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PAGSdk {
    /** Every ad revenue report received, oldest first. */
    public static final List<JSONObject> adRevenues = new CopyOnWriteArrayList<>();

    private PAGSdk() {
    }

    public static void setAdRevenue(JSONObject adRevenue) {
        adRevenues.add(adRevenue);
        System.out.println("PAGSdk.setAdRevenue " + adRevenue);
    }
}
