/*
 * Returns the HyBid SDK version for the PubNative adapter, or an empty string when the lookup
 * throws anything.
 */
package com.brilano.sdk.mediation.adapters.pubnative;

import net.pubnative.lite.sdk.HyBid;

public class PubNativeConst {

    public static String getNetworkVersion() {
        try {
            return HyBid.getSDKVersionInfo();
        } catch (Throwable e) {
            return "";
        }
    }
}
