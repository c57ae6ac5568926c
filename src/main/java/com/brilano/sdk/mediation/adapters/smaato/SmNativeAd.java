/*
 * Wraps a loaded Smaato native renderer as a framework native ad. The constructor copies the
 * title, text, call-to-action, icon and image URLs from the renderer's assets into the base class
 * fields. prepare later renders the ad into the framework's views through SmNativeAdRender and
 * registers impression and click tracking. clear removes click handling and destroy releases the
 * renderer's view.
 */
package com.brilano.sdk.mediation.adapters.smaato;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.brilano.sdk.nativead.api.ATNativePrepareInfo;
import com.brilano.sdk.nativead.unitgroup.api.CustomNativeAd;
import com.smaato.sdk.nativead.NativeAdAssets;
import com.smaato.sdk.nativead.NativeAdRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SmNativeAd extends CustomNativeAd {
    private final NativeAdRenderer renderer;
    private final Context context;

    /**
     * Starts true in the constructor; only setReady changes it, and isValid returns it directly.
     */
    private Boolean ready;

    private List<String> imageUrls;

    private final AtomicInteger idCounter = new AtomicInteger(1);

    public SmNativeAd(Context context, NativeAdRenderer renderer) {
        this.context = context;
        this.renderer = renderer;
        this.ready = true;
        this.bindAssets();
    }

    /**
     * The first image supplies the main image URL and size, and every image, including the first,
     * goes into imageUrls. The list is set only when it has at least two entries: three images
     * give the first as main image plus a list of three, while one image gives a main image and no
     * list.
     */
    private void bindAssets() {
        if (renderer != null) {
            NativeAdAssets assets = renderer.getAssets();
            setTitle(assets.title());
            setDescriptionText(assets.text());
            setCallToActionText(assets.cta());

            NativeAdAssets.Image icon = assets.icon();

            if (null != icon) {
                setIconImageUrl(icon.uri().toString());
            }

            imageUrls = new ArrayList<>();
            List<NativeAdAssets.Image> images = assets.images();

            if (!images.isEmpty()) {
                for (int i = 0; i < images.size(); i++) {
                    NativeAdAssets.Image image = images.get(i);
                    Uri uri = image.uri();
                    if (i == 0) {
                        setMainImageUrl(uri.toString());
                        setMainImageWidth(image.width());
                        setMainImageHeight(image.height());
                    }
                    imageUrls.add(uri.toString());
                }
            }

            if (imageUrls.size() > 1) {
                setImageUrlList(imageUrls);
            }
        }
    }

    /**
     * Returns the current value and advances the counter, wrapping from 16777215 back to 1. The
     * compare-and-set loop retries if another thread moved the counter in between.
     */
    private int nextId() {
        int next;
        int newNext;
        do {
            next = this.idCounter.get();
            newNext = next + 1;
            if (newNext > 16777215) {
                newNext = 1;
            }
        } while (!this.idCounter.compareAndSet(next, newNext));

        return next;
    }




    @Override
    public void clear(View view) {
        disableClicks(view);
    }

    @Override
    public void destroy() {
        // Exceptions thrown by the renderer are swallowed.
        try {
            if (this.renderer != null) {
                renderer.onDestroyView();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public View getAdMediaView(Object... objs) {
        return null;
    }

    @Override
    public boolean isValid() {
        return ready;
    }

    @Override
    public void prepare(View container, ATNativePrepareInfo nativePrepareInfo) {
        if (null != renderer && nativePrepareInfo != null) {
            try {

                // This local renderer shadows the field: the adapter view is built from the
                // prepare info, while this.renderer is the Smaato renderer.
                SmNativeAdRender renderer = new SmNativeAdRender(nativePrepareInfo, getAdMediaView());

                // Rendering happens before impression and click registration, and any exception
                // silently skips the remaining steps.
                this.renderer.renderInView(renderer);

                this.renderer.registerForImpression(container);
                this.renderer.registerForClicks(nativePrepareInfo.getClickViewList());
            } catch (Throwable e) {
            }
        }
    }

    private void disableClicks(View parent) {
        if (null == parent) {
            return;
        }

        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                disableClicks(viewGroup.getChildAt(i));
            }
        } else {
            parent.setOnClickListener(null);
            parent.setClickable(false);
        }
    }

    public void setReady(Boolean ready) {
        this.ready = ready;
    }
}
