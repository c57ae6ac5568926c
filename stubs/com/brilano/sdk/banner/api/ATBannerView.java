// Stand-in for the brilano mediation SDK (com.brilano.sdk): not served; plain replacement that lets the project's code run.
package com.brilano.sdk.banner.api;

import android.content.Context;
import android.widget.FrameLayout;

import com.brilano.sdk.core.api.ATAdCache;
import com.brilano.sdk.core.api.ATAdInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Banner view. After a load it shows its ad (onBannerShow) once the caller has put the view in a
 * parent; a click on the view reports onBannerClicked.
 */
public class ATBannerView extends FrameLayout {
    private String placementId;
    private Map<String, Object> localExtra = new HashMap<>();
    private ATBannerListener listener;
    private ATAdInfo shownAd;
    private boolean destroyed;

    public ATBannerView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (shownAd != null && listener != null) {
                listener.onBannerClicked(shownAd);
            }
        });
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ATAdCache.load(placementId, "Banner", localExtra, error -> {
            if (destroyed || listener == null) {
                return;
            }
            if (error != null) {
                listener.onBannerFailed(error);
                return;
            }
            listener.onBannerLoaded();
            ATAdCache.post(this::showIfPlaced);
        });
    }

    private void showIfPlaced() {
        if (destroyed || getParent() == null) {
            return;
        }
        ATAdInfo adInfo = ATAdCache.take(placementId);
        if (adInfo != null) {
            shownAd = adInfo;
            if (listener != null) {
                listener.onBannerShow(adInfo);
            }
        }
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }
}
