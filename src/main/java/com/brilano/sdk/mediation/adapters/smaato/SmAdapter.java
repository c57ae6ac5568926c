/*
 * Loads Smaato native ads and wraps each image-bearing result in an SmNativeAd for the mediation
 * native pipeline. A load reads "unit_id" and an optional "payload" from the server map and
 * initialises the network through SmInitManager with the application context. After init succeeds
 * it requires the original context to be an Activity, turns a non-empty payload into a unique id
 * through SmInitManager.createBidToken, and requests the ad. The network listener then reports
 * cache or load errors to mLoadListener and forwards TTL expiry, clicks and impressions to the
 * stored nativeAd. Bid request info is fetched through SmInitManager with its flag set to false.
 */
package com.brilano.sdk.mediation.adapters.smaato;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.brilano.sdk.core.api.ATBidRequestInfoListener;
import com.brilano.sdk.core.api.ATInitMediation;
import com.brilano.sdk.core.api.MediationInitCallback;
import com.brilano.sdk.nativead.unitgroup.api.CustomNativeAd;
import com.brilano.sdk.nativead.unitgroup.api.CustomNativeAdapter;
import com.smaato.sdk.core.lifecycle.Lifecycling;
import com.smaato.sdk.nativead.NativeAd;
import com.smaato.sdk.nativead.NativeAdError;
import com.smaato.sdk.nativead.NativeAdRenderer;
import com.smaato.sdk.nativead.NativeAdRequest;

import java.util.Map;

public class SmAdapter extends CustomNativeAdapter {

    public static final String TAG = "SmAdapter";
    /**
     * Set only when a load delivers an ad with images; the click, impression and TTL callbacks act
     * on it only when it is non-null.
     */
    private CustomNativeAd nativeAd;
    private String unitId;
    /**
     * Read on each load; when it is non-empty the request carries an id created from it, otherwise
     * a plain request is made.
     */
    private  String payload;

    @Override
    public int baseOnAdapterBridgeVersion() {
        return SmInitManager.getInstance().getAdapterBridgeVersion();
    }

    @Override
    public void destory() {
    }

    @Override
    public void getBidRequestInfo(Context context, Map<String, Object> networkParams, final Map<String, Object> localParams, ATBidRequestInfoListener listener) {
        // Delegates to the shared init manager with the flag false, where the banner adapter
        // passes true.
        SmInitManager.getInstance().requestBidInfo(context, networkParams, false, listener);
    }

    @Override
    public String getNetworkName() {
        return SmInitManager.getInstance().getNetworkName();
    }

    @Override
    public String getNetworkPlacementId() {
        return unitId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return SmInitManager.getInstance().getNetworkVersion();
    }

    @Override
    public void loadCustomNetworkAd(final Context context, final Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        // Both values are read before validation, so they are overwritten even when this load is
        // rejected.
        unitId = ATInitMediation.getStringFromMap(serverExtra, "unit_id");
        payload = ATInitMediation.getStringFromMap(serverExtra, "payload");
        // Every load error here uses an empty error code and reports nothing when no load listener
        // is attached.
        if (TextUtils.isEmpty(unitId) || context == null) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("", "smaato: unit_id or context is empty");
            }
            return;
        }

        // Init uses the application context, but the original context is passed on below because
        // loadNativeAd needs an Activity, which the application context is not.
        final Context appContext = context.getApplicationContext();
        SmInitManager.getInstance().initSDK(appContext, serverExtra, new MediationInitCallback() {
            @Override
            public void onFail(String msg) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("", msg);
                }
            }

            @Override
            public void onSuccess() {
                loadNativeAd(context, serverExtra);
            }
        });
    }


    @Override
    public boolean setUserDataConsent(Context context, boolean isConsent, boolean isEUTraffic) {

        return SmInitManager.getInstance().setUserDataConsent(context, isConsent, isEUTraffic);
    }

    private void loadNativeAd(final Context context, Map<String, Object> serverExtra) {

        // Native loads are tied to an Activity through Lifecycling.of, so any other context fails
        // here after init has already succeeded.
        if (!(context instanceof Activity)) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("", "smaato: native context must be activity");
            }
            return;
        }

        NativeAdRequest.Builder adRequestParams = NativeAdRequest.builder()
                .adSpaceId(unitId)
                .shouldReturnUrlsForImageAssets(true);

        // With a payload, a failed token creation aborts the load; without one the request simply
        // has no unique id.
        if (!TextUtils.isEmpty(payload)) {
            String uniqueUBId =  SmInitManager.getInstance().createBidToken(payload);
            if(TextUtils.isEmpty(uniqueUBId)) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("", "sts is load success but uniqueId is create fail");
                }
                return;
            }
            adRequestParams.uniqueUBId(uniqueUBId);
        }

        Activity activity = (Activity) context;

        NativeAd.loadAd(Lifecycling.of(activity), adRequestParams.build(), new NativeAd.Listener() {
            @Override
            public void onAdLoaded(NativeAd nativeAd, NativeAdRenderer nativeAdRenderer) {
                try {
                    // Responses with an empty image list are rejected as a load error instead of
                    // being cached.
                    if (!nativeAdRenderer.getAssets().images().isEmpty()) {
                        SmAdapter.this.nativeAd = new SmNativeAd(context, nativeAdRenderer);
                        if (SmAdapter.this.mLoadListener != null) {
                            SmAdapter.this.mLoadListener.onAdCacheLoaded(SmAdapter.this.nativeAd);
                        }
                    } else {
                        if (SmAdapter.this.mLoadListener != null) {
                            SmAdapter.this.mLoadListener.onAdLoadError("", "smaato onAdLoaded but not image type");
                        }
                    }

                } catch (Exception e) {
                    if (SmAdapter.this.mLoadListener != null) {
                        SmAdapter.this.mLoadListener.onAdLoadError("", e.getMessage());
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(NativeAd nativeAd, NativeAdError nativeAdError) {
                if (SmAdapter.this.mLoadListener != null) {
                    SmAdapter.this.mLoadListener.onAdLoadError("", nativeAdError.toString());
                }
            }

            @Override
            public void onTtlExpired(NativeAd nativeAd) {
                // On expiry the wrapper is marked not ready instead of being cleared, so later
                // click and impression callbacks can still reach it.
                if (SmAdapter.this.nativeAd != null && SmAdapter.this.nativeAd instanceof SmNativeAd) {
                    ((SmNativeAd) SmAdapter.this.nativeAd).setReady(Boolean.FALSE);
                }
            }

            @Override
            public void onAdClicked(NativeAd nativeAd) {
                // Clicks and impressions are only relayed after a successful load has set the
                // wrapper; earlier events are dropped.
                if (SmAdapter.this.nativeAd != null) {
                    SmAdapter.this.nativeAd.notifyAdClicked();
                }
            }

            @Override
            public void onAdImpressed(NativeAd nativeAd) {
                if (SmAdapter.this.nativeAd != null) {
                    SmAdapter.this.nativeAd.notifyAdImpression();
                }
            }

        });

    }

}
