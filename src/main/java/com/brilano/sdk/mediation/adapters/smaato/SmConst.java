/*
 * Holds the Smaato network id and reads the Smaato SDK version, returning an empty string if that
 * lookup throws.
 */
package com.brilano.sdk.mediation.adapters.smaato;

import com.smaato.sdk.core.SmaatoSdk;

public class SmConst {
    public static final int NETWORK_FIRM_ID = 84;

    public static class DEBUGGER_CONFIG {
        public static final int SMAATO_NETWORK = NETWORK_FIRM_ID;
    }

    public static String getNetworkVersion() {
        try {
            return SmaatoSdk.getVersion();
        } catch (Throwable e) {
            return "";
        }
    }
}
