// Stand-in for the brilano mediation SDK (com.brilano.sdk): not served; plain replacement that lets the project's code run.
package com.brilano.sdk.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.brilano.sdk.core.api.ATAdCache;
import com.brilano.sdk.core.api.ATAdInfo;
import com.brilano.sdk.core.api.ATAdStatusInfo;
import com.brilano.sdk.core.api.AdError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Rewarded video of one placement. Show runs play start, play end, reward and closed, each posted
 * to the main Looper.
 */
public class ATRewardVideoAd {
    private final String placementId;
    private ATRewardVideoListener listener;
    private Map<String, Object> localExtra = new HashMap<>();

    /**
     * The context is ignored in this stub, unlike the SDK, which uses it.
     */
    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    /** Carried by the ATAdInfo of every later load. */
    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public void load(Context context) {
        ATAdCache.load(placementId, "RewardedVideo", localExtra, error -> notifyListener(l -> {
            if (error == null) {
                l.onRewardedVideoAdLoaded();
            } else {
                l.onRewardedVideoAdFailed(error);
            }
        }));
    }

    public boolean isAdReady() {
        return checkAdStatus().isReady();
    }

    public ATAdStatusInfo checkAdStatus() {
        return ATAdCache.status(placementId);
    }

    public List<ATAdInfo> checkValidAdCaches() {
        return ATAdCache.validCaches(placementId);
    }

    public void show(Activity activity) {
        ATAdInfo adInfo = ATAdCache.take(placementId);
        if (adInfo == null) {
            notifyListener(l -> l.onRewardedVideoAdPlayFailed(new AdError("4004", "No ad ready to show", "", ""), null));
            return;
        }
        // No video plays in this stub: all four events are posted at once, while the SDK reports
        // them as the user watches and closes the ad.
        notifyListener(l -> l.onRewardedVideoAdPlayStart(adInfo));
        notifyListener(l -> l.onRewardedVideoAdPlayEnd(adInfo));
        notifyListener(l -> l.onReward(adInfo));
        notifyListener(l -> l.onRewardedVideoAdClosed(adInfo));
    }

    private void notifyListener(Consumer<ATRewardVideoListener> event) {
        ATAdCache.post(() -> {
            if (listener != null) {
                event.accept(listener);
            }
        });
    }
}
