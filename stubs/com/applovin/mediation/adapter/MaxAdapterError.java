// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.adapter): not served; plain replacement that lets the project's code run.
package com.applovin.mediation.adapter;

import com.applovin.mediation.MaxError;

/** Error an adapter reports to MAX; the code is the adapter's own. */
public class MaxAdapterError extends MaxError {
    public static final MaxAdapterError AD_NOT_READY = new MaxAdapterError(-5205, "Ad Not Ready");

    public MaxAdapterError(int code) {
        this(code, "");
    }

    private MaxAdapterError(int code, String message) {
        super(code, message, code, message, 0);
    }
}
