// Stand-in for the Pangle SDK (com.bytedance.sdk): not served; plain replacement that lets the project's code run.
package com.bytedance.sdk.openadsdk.web;

import android.webkit.WebView;

public interface WebProgressListener {
    void onProgressChanged(WebView view, int newProgress);
}
