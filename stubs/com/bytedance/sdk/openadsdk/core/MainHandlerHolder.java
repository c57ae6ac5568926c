// Stand-in for the Pangle SDK (com.bytedance.sdk): not served; plain replacement that lets the project's code run.
package com.bytedance.sdk.openadsdk.core;

import android.os.Handler;
import android.os.Looper;

public final class MainHandlerHolder {
    private MainHandlerHolder() {
    }

    /** A handler on the main Looper. */
    public static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
