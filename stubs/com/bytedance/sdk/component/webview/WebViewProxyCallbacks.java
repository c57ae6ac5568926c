// Stand-in for the Pangle SDK (com.bytedance.sdk): not served; plain replacement that lets the project's code run.
package com.bytedance.sdk.component.webview;

public interface WebViewProxyCallbacks {
    /** Told of a web view's navigations. */
    interface Callback2 {
        void onNavigate();

        /** historyIndex is one past the current back/forward index, or -1 when unknown. */
        void onPageStarted(int historyIndex);
    }
}
