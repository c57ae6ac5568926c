/*
 * Loads and shows a Smaato interstitial through the mediation framework. loadCustomNetworkAd reads
 * the unit id and optional bidding payload and waits for SmInitManager init; loadInterstitial then
 * sends the request on the main thread. The shared eventListener records the loaded ad and
 * adReady, and forwards load, show, click, close and error events to the framework listeners. show
 * registers that listener with SmInitManager under a placement-and-hash key, which destory
 * removes.
 */
package com.brilano.sdk.mediation.adapters.smaato;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.brilano.sdk.core.api.ATBidRequestInfoListener;
import com.brilano.sdk.core.api.ATInitMediation;
import com.brilano.sdk.core.api.MediationInitCallback;
import com.brilano.sdk.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.smaato.sdk.core.ad.AdRequestParams;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;

import java.util.Map;

public class SmInterstitialAdapter extends CustomInterstitialAdapter {
    public final static String TAG;
    private String placementId;
    private String payload;
    private InterstitialAd interstitialAd;
    /**
     * Cleared at the start of every load and on TTL expiry or close; set only in onAdLoaded.
     */
    private boolean adReady;

    /**
     * One listener serves both the load request and the loaded ad: load outcomes go to
     * mLoadListener and display events go to mImpressListener.
     */
    EventListener eventListener = new EventListener() {

        @Override
        public void onAdImpression(InterstitialAd interstitialAd) {
            if (mImpressListener != null) {
                mImpressListener.onInterstitialAdShow();
            }
        }

        @Override
        public void onAdOpened(InterstitialAd interstitialAd) {
            if (mImpressListener != null) {
                //Opened Called -> Video/Creative started playing.
                mImpressListener.onInterstitialAdVideoStart();
            }
        }

        @Override

        public void onAdClicked(InterstitialAd interstitialAd) {
            if (mImpressListener != null) {
                mImpressListener.onInterstitialAdClicked();
            }
        }

        @Override
        public void onAdTTLExpired(InterstitialAd interstitialAd) {
            // isAdReady turns false here even though the interstitialAd reference is kept.
            adReady = false;
        }

        @Override
        public void onAdClosed(InterstitialAd interstitialAd) {
            adReady = false;
            if (mImpressListener != null) {
                mImpressListener.onInterstitialAdClose();
            }
        }

        @Override
        public void onAdError(InterstitialAd interstitialAd, InterstitialError err) {
            if (mImpressListener != null) {
                // Reported as a video error with an empty code and the error's string form.
                mImpressListener.onInterstitialAdVideoError("", err.toString());
            }
        }

        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            // show and isAdReady both depend on this stored reference.
            adReady = true;
            SmInterstitialAdapter.this.interstitialAd = interstitialAd;

            if (mLoadListener != null) {
                mLoadListener.onAdCacheLoaded();
            }
        }

        @Override
        public void onAdFailedToLoad(InterstitialRequestError err) {
            if (mLoadListener != null) {
                // Unwraps the request error to its interstitial error for the message; the code is
                // empty.
                InterstitialError interstitialError = err.getInterstitialError();
                mLoadListener.onAdLoadError("", interstitialError.toString());
            }
        }
    };

    static {
        TAG = SmInterstitialAdapter.class.getSimpleName();
    }

    @Override
    public int baseOnAdapterBridgeVersion() {
        return SmInitManager.getInstance().getAdapterBridgeVersion();
    }


    @Override
    public void destory() {
        // Builds the same key as show, so it must run before the ad reference is cleared or the
        // key can no longer be formed.
        if (!TextUtils.isEmpty(placementId) && interstitialAd != null) {
            SmInitManager.getInstance().removeListenerObject(placementId + "_" + interstitialAd.hashCode());
        }

        if (interstitialAd != null) {
            interstitialAd = null;
        }

        adReady = false;
    }

    public void getBidRequestInfo(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras, final ATBidRequestInfoListener bidListener) {
        // Interstitials never get banner dimensions, hence false.
        SmInitManager.getInstance().requestBidInfo(context, serverExtras, false, bidListener);
    }

    public String getNetworkName() {
        return SmInitManager.getInstance().getNetworkName();
    }

    public String getNetworkPlacementId() {
        return placementId;
    }

    public String getNetworkSDKVersion() {
        return SmInitManager.getInstance().getNetworkVersion();
    }

    public boolean isAdReady() {
        // Requires a loaded instance with no TTL expiry or close since that load.
        return interstitialAd != null && adReady;
    }

    public void loadCustomNetworkAd(final Context context, final Map<String, Object> serverExtras, Map<String, Object> localExtras) {

        placementId = ATInitMediation.getStringFromMap(serverExtras,"unit_id");
        // Bidding payload; when present it is turned into a unique id for the load request
        payload = ATInitMediation.getStringFromMap(serverExtras,"payload");

        // Both a unit id and a context are required; without either, the load fails at once
        // without init, and init otherwise receives the application context.
        if (!TextUtils.isEmpty(this.placementId) && context != null) {
            SmInitManager.getInstance().initSDK(context.getApplicationContext(), serverExtras, new MediationInitCallback() {
                @Override
                public void onFail(String message) {
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadError("", message);
                    }
                }

                @Override
                public void onSuccess() {
                    // Reached once init reports success, including immediately when the SDK is
                    // already initialized.
                    loadInterstitial(serverExtras);
                }
            });

        } else if (this.mLoadListener != null) {
            this.mLoadListener.onAdLoadError("", "smaato: unit_id or context is empty");
        }

    }

    public boolean setUserDataConsent(Context context, boolean isConsentUser, boolean canCollectPersonalInfo) {
        return SmInitManager.getInstance().setUserDataConsent(context, isConsentUser, canCollectPersonalInfo);
    }

    public void show(Activity activity) {
        // Registration comes before showAd and uses the key destory removes. With no loaded ad,
        // nothing is shown and no error is reported.
        if (!TextUtils.isEmpty(placementId) && interstitialAd != null) {
            SmInitManager.getInstance().addListenerObject(placementId + "_" + interstitialAd.hashCode(), eventListener);
        }
        if (interstitialAd != null) {
            interstitialAd.showAd(activity);
        }
    }

    private void loadInterstitial(final Map<String, Object> serverExtras) {
        // The load request is posted to the main thread.
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Reset before each load so that a previous ad is not reported ready while the new
                // request is pending.
                adReady = false;

                AdRequestParams.Builder builder = AdRequestParams.builder();

                if (!TextUtils.isEmpty(payload)) {
                    // Save the in-app bid and pass its unique id with the request
                    String uniqueId = SmInitManager.getInstance().createBidToken(payload);
                    // An empty id means saving the bid failed, so the load is reported as failed
                    // and no request is sent.
                    if (TextUtils.isEmpty(uniqueId)) {
                        if (mLoadListener != null) {
                            mLoadListener.onAdLoadError("", "sts is load success but uniqueId is create fail");
                        }
                        return;
                    } else {
                        builder.setUBUniqueId(uniqueId);
                    }
                }

                Interstitial.loadAd(placementId, eventListener, builder.build());
            }
        });
    }



}
