// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): not served; plain replacement that lets the project's code run.
package com.google.android.gms.ads.preload;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in helper behind the preloaders: per preload id it keeps up to bufferSize loaded ads and
 * loads a replacement for each ad polled. A failed load is reported and not retried.
 */
public final class PreloadBuffers<AdT extends FullScreenAd> {

    private final AdFormat format;
    private final Function<String, AdT> factory;
    private final Map<String, Buffer> buffers = new HashMap<>();

    public PreloadBuffers(AdFormat format, Function<String, AdT> factory) {
        this.format = format;
        this.factory = factory;
    }

    /** False when the id is already started or the configuration is for another format. */
    public synchronized boolean start(String preloadId, PreloadConfiguration configuration, PreloadCallbackV2 callback) {
        if (configuration.getAdFormat() != format || buffers.containsKey(preloadId)) {
            return false;
        }
        Buffer buffer = new Buffer(preloadId, configuration, callback);
        buffers.put(preloadId, buffer);
        for (int i = 0; i < configuration.getBufferSize(); i++) {
            buffer.fill();
        }
        return true;
    }

    public synchronized boolean isAdAvailable(String preloadId) {
        Buffer buffer = buffers.get(preloadId);
        return buffer != null && !buffer.ads.isEmpty();
    }

    /** Null when nothing is loaded; taking the last ad reports onAdsExhausted. */
    public synchronized AdT pollAd(String preloadId) {
        Buffer buffer = buffers.get(preloadId);
        AdT ad = buffer == null ? null : buffer.ads.poll();
        if (ad != null) {
            if (buffer.ads.isEmpty()) {
                new Handler(Looper.getMainLooper()).post(() -> buffer.callback.onAdsExhausted(preloadId));
            }
            buffer.fill();
        }
        return ad;
    }

    public synchronized void destroy(String preloadId) {
        buffers.remove(preloadId);
    }

    private synchronized boolean isLive(Buffer buffer) {
        return buffers.get(buffer.preloadId) == buffer;
    }

    private final class Buffer {

        final String preloadId;
        final PreloadConfiguration configuration;
        final PreloadCallbackV2 callback;
        final ArrayDeque<AdT> ads = new ArrayDeque<>();

        Buffer(String preloadId, PreloadConfiguration configuration, PreloadCallbackV2 callback) {
            this.preloadId = preloadId;
            this.configuration = configuration;
            this.callback = callback;
        }

        void fill() {
            FullScreenAd.load(configuration.getAdUnitId(), new AdLoadCallback<AdT>() {
                @Override
                public void onAdLoaded(AdT ad) {
                    synchronized (PreloadBuffers.this) {
                        if (!isLive(Buffer.this)) {
                            return;
                        }
                        ads.add(ad);
                    }
                    callback.onAdPreloaded(preloadId, ad.getResponseInfo());
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    if (isLive(Buffer.this)) {
                        callback.onAdFailedToPreload(preloadId, loadAdError);
                    }
                }
            }, factory);
        }
    }
}
