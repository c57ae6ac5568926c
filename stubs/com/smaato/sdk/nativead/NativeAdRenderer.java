// Stand-in for the Smaato SDK (com.smaato.sdk): not served; plain replacement that lets the project's code run.
package com.smaato.sdk.nativead;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Renders a loaded native ad into a publisher's views and reports its impression (once, when
 * registered) and clicks, until the view is destroyed.
 */
public class NativeAdRenderer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final NativeAd ad;
    private final NativeAd.Listener listener;
    private final NativeAdAssets assets;
    private boolean impressed;
    private boolean destroyed;

    NativeAdRenderer(NativeAd ad, NativeAd.Listener listener, NativeAdAssets assets) {
        this.ad = ad;
        this.listener = listener;
        this.assets = assets;
    }

    public NativeAdAssets getAssets() {
        return assets;
    }

    public void renderInView(NativeAdView view) {
        setText(view.titleView(), assets.title());
        setText(view.textView(), assets.text());
        setText(view.ctaView(), assets.cta());
    }

    public void registerForImpression(View view) {
        handler.post(() -> {
            if (!impressed && !destroyed) {
                impressed = true;
                listener.onAdImpressed(ad);
            }
        });
    }

    public void registerForClicks(List<? extends View> views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            view.setOnClickListener(v -> {
                if (!destroyed) {
                    listener.onAdClicked(ad);
                }
            });
        }
    }

    public void onDestroyView() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    private static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }
}
