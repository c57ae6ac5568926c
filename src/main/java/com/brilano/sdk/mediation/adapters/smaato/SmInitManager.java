/*
 * Process-wide singleton that initializes the Smaato SDK and fans the result out to every waiting
 * callback. When init has already succeeded, initSDK answers at once. Otherwise the first caller
 * sets the initializing flag under the lock, later callers only queue their callbacks, and
 * notifyCallbacks runs the queue and resets the flag. Before init it writes a US privacy string to
 * the default shared preferences. After init, requestBidInfo builds bid request info, and
 * createBidToken turns bidding payloads into in-app bid ids.
 */
package com.brilano.sdk.mediation.adapters.smaato;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.brilano.sdk.core.api.ATBidRequestInfoListener;
import com.brilano.sdk.core.api.ATInitMediation;
import com.brilano.sdk.core.api.MediationInitCallback;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.log.LogLevel;
import com.smaato.sdk.iahb.InAppBid;
import com.smaato.sdk.iahb.SmaatoSdkInAppBidding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SmInitManager extends ATInitMediation {
    private static final String LOG_TAG = SmInitManager.class.getSimpleName();
    private static SmInitManager instance;
    private final Object lock = new Object();



    /**
     * Set only in the success path of SDK init; once true, initSDK answers without taking the
     * lock.
     */
    private boolean initialized;
    /**
     * True from the start of an init attempt until notifyCallbacks runs; while it is true, new
     * callers only queue their callbacks.
     */
    private final AtomicBoolean initializing = new AtomicBoolean(false);
    /**
     * Created lazily under the lock before the first add; notifyCallbacks drains and clears it.
     */
    private List<MediationInitCallback> callbacks;
    /**
     * Keyed by strings that adapters supply (the interstitial uses the placement id plus the ad's
     * hash). This class only adds and removes entries.
     */
    private final Map<String, Object> listenerObjects = new HashMap();

    private SmInitManager() {
    }



    @Override
    public int getAdapterBridgeVersion() {
        return 1;
    }

    public String getAdapterVersion() {
        return "22.7.2.1.2";
    }

    /**
     * Double-checked lazy creation: the second null check inside the class lock keeps two threads
     * from each building an instance.
     */
    public static SmInitManager getInstance() {
        if (instance == null) {
            synchronized(SmInitManager.class) {
                if (instance == null) {
                    instance = new SmInitManager();
                }
            }
        }

        return instance;
    }

    public void addListenerObject(String key, Object obj) {
        if (!TextUtils.isEmpty(key)) {
            listenerObjects.put(key, obj);
        }

    }

    public String getNetworkName() {
        return "Smaato";
    }

    public String getNetworkSDKClass() {
        return "com.smaato.sdk.core.SmaatoSdk";
    }

    public String getNetworkVersion() {
        return SmConst.getNetworkVersion();
    }

    /**
     * Callers that arrive while an init is in flight return after queueing, so one SmaatoSdk.init
     * runs per attempt. A failed attempt resets the flag, so a later call starts a new one.
     */
    public void initSDK(Context context, Map<String, Object> serverExtras, MediationInitCallback callback) {
        if (initialized) {
            if (callback != null) {
                callback.onSuccess();
            }

        } else {
            synchronized(lock) {
                if (initializing.get()) {
                    if (callback != null) {
                        callbacks.add(callback);
                    }

                    return;
                }

                if (callbacks == null) {
                    callbacks = new ArrayList();
                }

                initializing.set(true);
            }

            // The starting caller's own callback goes into the same queue, so notifyCallbacks
            // reaches it along with the others.
            synchronized(lock) {
                if (callback != null) {
                    callbacks.add(callback);
                }
            }


            final String publisherId = getStringFromMap(serverExtras, "pub_id");


            // An empty publisher id fails every queued callback at once with an empty code and
            // resets the flag, without calling the SDK.
            if (TextUtils.isEmpty(publisherId)) {
                notifyCallbacks(false, "", "smaato init failed: publisherId is empty");
            } else {
                try {

                    final Config config = new Config.ConfigBuilder()
                            .setLogLevel(LogLevel.INFO)
                            .setHttpsOnly(false)
                            .build();



                    // set Smaato Privacy
                    boolean isPersonalizedAdsOn = getBooleanFromMap(serverExtras, "app_ccpa_switch");



                    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor edit = defaultSharedPreferences.edit();
                    // The value depends only on app_ccpa_switch: "1YY-" when it is true, "1YN-"
                    // when it is false. commit writes synchronously, so the value is stored before
                    // SmaatoSdk.init is called.
                    edit.putString("IABUSPrivacy_String", true == isPersonalizedAdsOn ? "1YY-" : "1YN-");
                    edit.commit();


                    // The application context is cast to Application. Both listener outcomes are
                    // handed to runOnThreadPool before any callbacks run.
                    SmaatoSdk.init((Application) context.getApplicationContext(), config, publisherId,
                            new SmaatoSdk.SmaatoSdkInitialisationListener() {

                                @Override
                                public void onInitialisationFailure(String message) {
                                    runOnThreadPool(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyCallbacks(false, null, message);
                                        }
                                    });
                                }

                                @Override
                                public void onInitialisationSuccess() {
                                    runOnThreadPool(new Runnable() {
                                        @Override
                                        public void run() {
                                            // initialized is set before the callbacks run, so any
                                            // caller arriving afterwards is answered directly.
                                            initialized = true;
                                            notifyCallbacks(true, null, null);
                                        }
                                    });
                                }
                            });
                } catch (Exception e) {
                    // Synchronous failures from building the config, writing preferences or
                    // calling init report the exception message with an empty code.
                    notifyCallbacks(false, "", e.getMessage());
                }
            }

        }
    }



    public void removeListenerObject(String key) {
        if (!TextUtils.isEmpty(key)) {
            listenerObjects.remove(key);
        }

    }

    /**
     * Callbacks run while the lock is held, in the order they were queued. onFail receives "code |
     * message"; for example, (false, null, "timeout") gives "null | timeout". Clearing the list
     * and resetting the flag afterwards lets a later initSDK start fresh.
     */
    private void notifyCallbacks(boolean success, String code, String message) {
        synchronized(lock) {
            int length = callbacks.size();

            for(int i = 0; i < length; ++i) {
                MediationInitCallback callback = callbacks.get(i);

                if (callback != null) {
                    if (success) {
                        callback.onSuccess();
                    } else {
                        callback.onFail(code + " | " + message);
                    }
                }
            }

            callbacks.clear();
            initializing.set(false);
        }
    }



    /**
     * Runs init first and builds the bid info only on success. A missing token is reported as a
     * failure instead of being sent. isBannerSize decides whether width and height are added.
     */
    void requestBidInfo(final Context context, final Map<String, Object> serverExtra, final boolean isBannerSize, final ATBidRequestInfoListener bidListener) {
        getInstance().initSDK(context, serverExtra, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                SmBidRequestInfo smBidRequestInfo = new SmBidRequestInfo(context, serverExtra);
                smBidRequestInfo.fillBannerData(serverExtra, isBannerSize);
                if (smBidRequestInfo.isValid()) {
                    if (bidListener != null) {
                        bidListener.onSuccess(smBidRequestInfo);
                    }
                } else {
                    if (bidListener != null) {
                        bidListener.onFailed("Network BidToken or Custom bid info is Empty.");
                    }
                }
            }

            @Override
            public void onFail(String message) {
                if (bidListener != null) {
                    bidListener.onFailed(message);
                }
            }
        });
    }

    /**
     * Saves the payload as a Smaato in-app bid and returns its id. An empty payload or any
     * exception yields "", which the interstitial treats as a failed load.
     */
    String createBidToken(String str) {
        try {
            if (!TextUtils.isEmpty(str)) {
                return SmaatoSdkInAppBidding.saveBid(InAppBid.create(str));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
