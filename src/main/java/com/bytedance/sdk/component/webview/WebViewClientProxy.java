/*
 * Wraps another WebViewClient and forwards nearly every callback to it, while reporting navigation
 * events to an optional callback. Navigation is reported before the delegate runs in two cases:
 * for resource requests whose URL matches the pattern list, and for every shouldOverrideUrlLoading
 * call. onPageStarted also passes the callback a history position taken from the WebView's
 * back/forward list. The delegate's return values are always what the WebView receives, except for
 * onRenderProcessGone on older API levels.
 */
package com.bytedance.sdk.component.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

public class WebViewClientProxy extends WebViewClient {
    /**
     * Optional receiver of navigation and page-start events; every use is null-checked, so passing
     * null just disables reporting.
     */
    private final WebViewProxyCallbacks.Callback2 callback;

    /**
     * Dereferenced without checks in every forwarding method, so it must be non-null.
     */
    private final WebViewClient delegate;

    /**
     * Patterns are consulted only in the WebResourceRequest overload of shouldInterceptRequest.
     */
    private final List<String> urlPatterns;

    public WebViewClientProxy(WebViewProxyCallbacks.Callback2 callback, WebViewClient delegate, List<String> urlPatterns) {
        super();

        this.callback = callback;
        this.delegate = delegate;
        this.urlPatterns = urlPatterns;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // The legacy String overload forwards directly and never checks patterns or notifies the
        // callback.
        return delegate.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        final String req = request.getUrl().toString();
        // The full request URL is matched, and the callback fires before the delegate runs; the
        // delegate's response is returned whether or not the URL matched.
        if (UrlMatcher.matches(urlPatterns, req)) {
            if (callback != null) {
                callback.onNavigate();
            }
        }

        return delegate.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Unlike request interception, every override check counts as navigation, with no pattern
        // filter; the delegate still decides whether loading is overridden.
        if (callback != null) {
            callback.onNavigate();
        }
        return delegate.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        delegate.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (callback != null) {
            // The callback sees the history position before the delegate handles the page start;
            // for example, a current list index of 2 is reported as 3.
            callback.onPageStarted(getHistoryIndex(view));
        }
        delegate.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        delegate.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        delegate.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        delegate.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        delegate.onReceivedSslError(view, handler, error);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // onRenderProcessGone with a detail object exists from API 26 (O); below that, the base
        // class result is returned and the delegate is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return delegate.onRenderProcessGone(view, detail);
        } 
        return super.onRenderProcessGone(view, detail);
    }

    // One past the current back/forward index, or -1 when the history is unavailable.
    private int getHistoryIndex(WebView view) {
        int historyIndex = -1;
        try {
            WebBackForwardList list = view.copyBackForwardList();
            if (list != null) {
                // Adding one means the first history entry (index 0) is reported as 1, leaving -1
                // as the only "unavailable" value.
                historyIndex = list.getCurrentIndex() + 1;
            }
        } catch (Throwable ignore) {
        }
        return historyIndex;
    }
}
