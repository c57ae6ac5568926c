/*
 * Singleton used by both the native and banner adapters to initialise the HyBid SDK and pass load
 * results on to the mediation listeners. initSDK first applies the COPPA flag and returns at once
 * if HyBid is already initialised. Otherwise it queues the caller's callback in pendingCallbacks,
 * sets test mode and starts HyBid.initialize; on completion, notifyInitCallbacks drains the queue.
 * onAdLoadErrorCalled and onAdLoadSuccessCalled send each result either to the bidding listener,
 * with a USD price built from HyBid bid points, or to the plain load listener.
 */
package com.brilano.sdk.mediation.adapters.pubnative;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brilano.sdk.core.api.ATAdConst;
import com.brilano.sdk.core.api.ATBiddingListener;
import com.brilano.sdk.core.api.ATBiddingResult;
import com.brilano.sdk.core.api.ATCustomLoadListener;
import com.brilano.sdk.core.api.ATInitMediation;
import com.brilano.sdk.core.api.BaseAd;
import com.brilano.sdk.core.api.MediationInitCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.pubnative.lite.sdk.HyBid;
import net.pubnative.lite.sdk.utils.PrebidUtils;

public class PubNativeInitManager extends ATInitMediation {

    public static final String ZONE_ID_KEY = "zone_id";

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile PubNativeInitManager instance;
    private static final String LOG_TAG = "brilano_pubNative";
    private boolean testMode = false;
    /**
     * Callbacks waiting for the current initialisation; the list is synchronized because initSDK
     * may add to it while a notification drains it.
     */
    private final List<MediationInitCallback> pendingCallbacks = Collections.synchronizedList(new ArrayList<MediationInitCallback>());

    private PubNativeInitManager() {
    }

    public static PubNativeInitManager getInstance() {
        if (instance == null) {
            synchronized (PubNativeInitManager.class) {
                if (instance == null) {
                    instance = new PubNativeInitManager();
                }
            }
        }
        return instance;
    }

    @Override
    public int getAdapterBridgeVersion() {
        return 1;
    }

    @Override
    public String getAdapterVersion() {
        return "3.7.1.1.1";
    }

    @Override
    public String getNetworkName() {
        return "PubNative";
    }

    @Override
    public String getNetworkSDKClass() {
        return "net.pubnative.lite.sdk.HyBid";
    }

    @Override
    public String getNetworkVersion() {
        return PubNativeConst.getNetworkVersion();
    }

    /**
     * Returns "" when the key is missing or its value is null, and uses toString for non-strings,
     * so an Integer 42 becomes "42". A null map throws inside the try and also gives "".
     */
    public static String getStringByMap(Map<String, Object> serverExtra, String key) {
        String keyString = "";
        try {
            Object object = serverExtra.get(key);
            if (object instanceof String) {
                keyString = (String) object;
            } else if (object != null) {
                keyString = object.toString();
            }
        } catch (Exception e) {
        }

        return keyString;
    }

    public static void setLocationTrackingEnabled(boolean enabled) {
        HyBid.setLocationTrackingEnabled(enabled);
    }

    public static void setLocationUpdatesEnabled(boolean enabled) {
        HyBid.setLocationUpdatesEnabled(enabled);
    }

    @Override
    public void initSDK(Context context, Map<String, Object> serverExtra, MediationInitCallback callback) {
        try {
            // Applied on every call, before the initialised check, so a later server setting still
            // reaches HyBid.
            boolean isCoppa = getBooleanFromMap(serverExtra, "app_coppa_switch", false);
            HyBid.setCoppaEnabled(isCoppa);
        } catch (Throwable e) {
        }

        // When the SDK is already initialised, the callback succeeds at once and is never queued.
        if (HyBid.isInitialized()) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        String appToken = PubNativeInitManager.getStringByMap(serverExtra, "app_token");
        if (TextUtils.isEmpty(appToken)) {
            if (callback != null) {
                callback.onFail("The app token of PubNative can not be empty.");
            }
            return;
        }

        // The contains check keeps one callback from being queued, and so notified, twice.
        if (pendingCallbacks != null && callback != null && !pendingCallbacks.contains(callback)) {
            pendingCallbacks.add(callback);
        }


        try {
            // Test mode is on only when is_test is exactly "1"; any other value, or a missing key,
            // turns it off.
            testMode = TextUtils.equals(PubNativeInitManager.getStringByMap(serverExtra, "is_test"), "1");
            Log.i(LOG_TAG, "PubNative setTestMode:" + testMode);
            HyBid.setTestMode(testMode);
        } catch (Throwable e) {
        }

        try {
            // The application context is cast to Application for HyBid.initialize.
            HyBid.initialize(appToken, (Application) context.getApplicationContext(), new HyBid.InitialisationListener() {
                @Override
                public void onInitialisationFinished(final boolean success) {
                    // Completion is passed to runOnThreadPool before the queued callbacks are
                    // told; a success carries an empty message.
                    runOnThreadPool(new Runnable() {
                        @Override
                        public void run() {
                            notifyInitCallbacks(success, "");
                        }
                    });
                }
            });
        } catch (Exception e) {
            // If initialize throws, every queued callback fails with the exception's message,
            // including callbacks queued by earlier calls.
            notifyInitCallbacks(false, e.getMessage());
        }
    }


    public void onAdLoadErrorCalled(boolean bidding, ATBiddingListener biddingListener, ATCustomLoadListener loadListener, String msg) {
        // A failure goes to exactly one listener, chosen by the bidding flag; if that listener is
        // null, the result is dropped.
        if (bidding) {
            if (biddingListener != null) {
                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(msg), null);
            }
        } else {
            if (loadListener != null) {
                // The error code is left empty; only the message is passed on.
                loadListener.onAdLoadError("", msg);
            }
        }
    }

    public void onAdLoadSuccessCalled(boolean bidding, ATBiddingListener biddingListener, ATCustomLoadListener loadListener, int bidPoints, String creativeID) {
        // Used by the banner path, which has no ad object, so the load listener gets the
        // no-argument onAdCacheLoaded.
        onAdLoadSuccessCalled(bidding, biddingListener, loadListener, bidPoints, creativeID, null);
    }

    public void onAdLoadSuccessCalled(boolean bidding, ATBiddingListener biddingListener, ATCustomLoadListener loadListener, int bidPoints, String creativeID, BaseAd netWorkObj) {
        if (bidding) {
            if (biddingListener != null) {
                try {
                    // HyBid turns the bid points into a price string with three decimals, which is
                    // parsed as a double and reported in USD. Any exception here, such as a string
                    // that does not parse, turns the bid into a failure.
                    String price = PrebidUtils.getBidFromPoints(bidPoints, PrebidUtils.KeywordMode.THREE_DECIMALS);
                    if (TextUtils.isEmpty(creativeID)) {
                        creativeID = "";
                    }
                    // The current time in milliseconds is appended to the id. For example,
                    // creative id "abc" at time 12345 becomes "abc12345", and a null or empty id
                    // becomes just the time.
                    creativeID = creativeID + System.currentTimeMillis();
                    biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(Double.parseDouble(price), creativeID, null, ATAdConst.CURRENCY.USD), netWorkObj);
                } catch (Exception e) {
                    biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(e.getMessage()), null);
                }
            }
        } else {
            if (loadListener != null) {
                // Native loads pass their wrapper so the load listener receives the ad object;
                // banner loads pass null.
                if (netWorkObj != null) {
                    loadListener.onAdCacheLoaded(netWorkObj);
                } else {
                    loadListener.onAdCacheLoaded();
                }
            }
        }
    }

    @Override
    public boolean setUserDataConsent(Context context, boolean isConsent, boolean isEUTraffic) {
        HyBid.getUserDataManager().getIABGDPRConsentString();
        return super.setUserDataConsent(context, isConsent, isEUTraffic);
    }

    /**
     * Synchronized so that two notifications do not interleave. The queue is emptied, then each
     * callback taken from it gets one result.
     */
    private synchronized void notifyInitCallbacks(boolean success, String message) {
        List<MediationInitCallback> callbacks;
        synchronized (pendingCallbacks) {
            // Callbacks run on a copy taken under the list's lock, so a callback that calls
            // initSDK again adds to the emptied list instead of the one being iterated.
            callbacks = new ArrayList<MediationInitCallback>(pendingCallbacks);
            pendingCallbacks.clear();
        }
        for (MediationInitCallback callback : callbacks) {
            if (success) {
                callback.onSuccess();
            } else {
                callback.onFail(message);
            }
        }
    }
}
