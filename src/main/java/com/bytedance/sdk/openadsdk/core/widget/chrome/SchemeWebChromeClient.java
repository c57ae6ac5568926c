/*
 * Intercepts page console messages that begin with the "bytedance:" scheme and passes them to
 * SchemeHandler, together with the host, as a parsed Uri; other messages fall through to the base
 * WebChromeClient. Progress changes go to the base class first, then to up to two optional
 * listeners. The constructor used decides which listeners are set; the host-only form leaves both
 * null.
 */
package com.bytedance.sdk.openadsdk.core.widget.chrome;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bytedance.sdk.openadsdk.web.WebProgressListener;
import com.bytedance.sdk.openadsdk.common.ProgressCallback;
import com.bytedance.sdk.openadsdk.core.MainHandlerHolder;
import com.bytedance.sdk.openadsdk.core.WebPageHost;
import com.bytedance.sdk.openadsdk.utils.SchemeHandler;

public class SchemeWebChromeClient extends WebChromeClient {
    private final static String TAG = WebChromeClient.class.getSimpleName();

    private final WebPageHost host;

    /**
     * Optional; set only by the two- and three-argument constructors and null-checked before use.
     */
    private WebProgressListener bridge;

    /**
     * Optional second progress listener; set only by the three-argument constructor.
     */
    private ProgressCallback progressListener;

    public SchemeWebChromeClient(WebPageHost host) {
        this.host = host;
    }

    public SchemeWebChromeClient(WebPageHost host, WebProgressListener bridge, ProgressCallback progress) {
        // Chains to the two-argument constructor, which sets the host and bridge, and then adds
        // the progress listener.
        this(host, bridge);

        this.progressListener = progress;
    }

    public SchemeWebChromeClient(WebPageHost host, WebProgressListener bridge) {
        super();

        this.host = host;
        this.bridge = bridge;
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        if (!TextUtils.isEmpty(message)) {
            // This older overload ignores whether the scheme was handled and always calls super,
            // so scheme messages are still passed on.
            handleBytedanceScheme(message);
        }
        super.onConsoleMessage(message, lineNumber, sourceID);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (consoleMessage != null) {
            if (!TextUtils.isEmpty(consoleMessage.message())) {
                // Returning true marks the message as consumed, so the base class never sees
                // scheme messages.
                boolean handle = handleBytedanceScheme(consoleMessage.message());
                if (handle) {
                    return true;
                }
            }
        }
        return super.onConsoleMessage(consoleMessage);
    }

    private boolean handleBytedanceScheme(final String scheme) {
        if (TextUtils.isEmpty(scheme)) return false;

        try {
            // Compares the first 10 characters case-insensitively, which is the length of
            // "bytedance:"; "ByteDance:open" matches, and strings shorter than 10 characters fail.
            if (scheme.regionMatches(true, 0, "bytedance:", 0, 10)) {
                // Handling is posted to the handler from MainHandlerHolder, so true is returned
                // once the task is queued, not once SchemeHandler finishes or succeeds.
                MainHandlerHolder.mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        SchemeHandler.handle(Uri.parse(scheme), host);

                    }
                });
                return true;
            }
        } catch (Exception e) {
        }

        // Reached for non-scheme messages, and also if the check or posting throws.
        return false;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The base class runs first, then the bridge, then the progress listener, each receiving
        // the same view and progress value.
        super.onProgressChanged(view, newProgress);
        if (this.bridge != null) {
            this.bridge.onProgressChanged(view, newProgress);
        }
        if (this.progressListener != null) {
            progressListener.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
    }

}
