// Stand-in for the Pangle SDK (com.bytedance.sdk): not served; plain replacement that lets the project's code run.
package com.bytedance.sdk.openadsdk.common;

import android.webkit.WebView;

public interface ProgressCallback {
    void onProgressChanged(WebView view, int newProgress);
}
