/*
 * Process-wide singleton that initializes Chartboost Core at most once and serializes concurrent
 * init requests. initSDK runs on a thread pool and holds the instance lock. While another init is
 * in progress it waits; if init already succeeded it reports success at once. Otherwise it marks
 * itself initializing, applies the COPPA flag, builds an SdkConfiguration from app_id and starts
 * Core initialization. The module observer records the outcome, wakes waiting tasks and calls the
 * caller's callback. A failed init leaves initialized false, so the next request tries again. A
 * thread-safe map of ads keyed by id and the network name and version values are also kept here.
 */
package com.brilano.sdk.mediation.adapters.hlm;

import android.content.Context;

import com.chartboost.chartboostmediationsdk.ChartboostMediationSdk;
import com.chartboost.chartboostmediationsdk.ad.ChartboostMediationAd;
import com.chartboost.core.ChartboostCore;
import com.chartboost.core.initialization.ModuleInitializationResult;
import com.chartboost.core.initialization.ModuleObserver;
import com.chartboost.core.initialization.SdkConfiguration;
import com.brilano.sdk.core.api.ATInitMediation;
import com.brilano.sdk.core.api.MediationInitCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helium(Chartboost Mediation) Manager
 */

public class HlmInitManager extends ATInitMediation {

    /**
     * Volatile so double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile HlmInitManager instance;
    /**
     * True from the start of an init attempt until the module observer reports back; waiting tasks
     * loop on it.
     */
    boolean initializing = false;
    /**
     * ConcurrentHashMap lets the accessors below be called from any thread without taking the
     * manager's lock.
     */
    ConcurrentHashMap<String, ChartboostMediationAd> ads = new ConcurrentHashMap<>();

    /**
     * Becomes true only when Core reports no exception; after that, later init calls succeed
     * without reinitializing.
     */
    boolean initialized = false;

    private HlmInitManager() {
    }

    public static HlmInitManager getInstance() {
        if (instance == null) {
            synchronized (HlmInitManager.class) {
                if (instance == null) {
                    instance = new HlmInitManager();
                }
            }
        }
        return instance;
    }

    @Override
    public String getNetworkName() {
        return "Helium";
    }

    @Override
    public String getNetworkVersion() {
        return ChartboostMediationSdk.getVersion();
    }

    public void initSDK(Context context, Map<String, Object> serverExtra) {
        initSDK(context, serverExtra, null);
    }

    @Override
    public void initSDK(final Context context, final Map<String, Object> serverExtra, final MediationInitCallback initCallback) {
        // Runs off the caller's thread so that waiting for an in-flight init never blocks it.
        runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                // Uses the same monitor as awaitInit and notifyInit, so only one task at a time
                // can decide whether to start an init.
                synchronized (HlmInitManager.this) {
                    try {
                        // The loop re-checks after each wake-up. This covers spurious wakeups and
                        // the case where a failed attempt wakes several tasks and one of them
                        // starts a new attempt.
                        while (initializing) {
                            awaitInit();
                        }
                        if (initialized) {
                            if (initCallback != null)
                                initCallback.onSuccess();
                            return;
                        }

                        // Set before Core init starts, so pool tasks arriving meanwhile wait
                        // instead of starting a second init.
                        initializing = true;
                        String appId = ATInitMediation.getStringFromMap(serverExtra, "app_id");
                        String appSignature = ATInitMediation.getStringFromMap(serverExtra, "app_signature");

                        try {
                            boolean isCCPASwitch = getBooleanFromMap(serverExtra, "app_ccpa_switch");
                        } catch (Throwable e) {
                        }

                        try {
                            boolean isCOPPASwitch = getBooleanFromMap(serverExtra, "app_coppa_switch");
                            // Only a true switch marks the user as underage; a missing key or read
                            // error is swallowed and leaves the metadata untouched.
                            if (isCOPPASwitch) {
                                ChartboostCore.getPublisherMetadata().setIsUserUnderage(true);
                            }
                        } catch (Throwable e) {

                        }


                        ArrayList arrayList = new ArrayList();


                        // Built with the app id and an empty module list and set.
                        final SdkConfiguration sdkConfiguration = new SdkConfiguration(appId, arrayList, new HashSet());

                        // Initialization completes asynchronously, so this task's lock is released
                        // on return and the observer runs later.
                        ChartboostCore.initializeSdkFromJava(context, sdkConfiguration, new ModuleObserver() {
                            @Override
                            public void onModuleInitializationCompleted(@org.jetbrains.annotations.Nullable ModuleInitializationResult result) {

                                Throwable e = null;
                                // A null result is treated as success because no exception can be
                                // read from it.
                                if (result != null) {
                                    e = result.getException();
                                }

                                // Cleared before waking waiters so they leave their wait loop.
                                initializing = false;

                                initialized = e == null;

                                try {
                                    // Wakes every waiting task; after a success they see
                                    // initialized and report success, after a failure one of them
                                    // starts a new attempt.
                                    notifyInit();
                                } catch (Exception exception1) {
                                }

                                if (e == null) {
                                    if (initCallback != null)
                                        initCallback.onSuccess();
                                } else {
                                    if (initCallback != null)
                                        initCallback.onFail(e.getMessage());
                                }

                            }
                        });


                    } catch (Exception e) {
                        // Errors thrown while reading the configuration or starting Core init are
                        // reported as failures with their message.
                        if (initCallback != null)
                            initCallback.onFail(e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public boolean setUserDataConsent(Context context, boolean userDataConsent, boolean isEUTraffic) {

        // Returns true without passing the consent values to the network SDK.
        return true;
    }

    @Override
    public String getAdapterVersion() {
        return "9.11.0.1.1";
    }

    @Override
    public int getAdapterBridgeVersion() {
        return 1;
    }

    @Override
    public String getNetworkSDKClass() {
        return "com.chartboost.core.ChartboostCore";
    }

    protected void putAd(String placementId, ChartboostMediationAd ad) {
        ads.put(placementId, ad);
    }

    protected void removeAd(String addUniqueId) {
        ads.remove(addUniqueId);
    }

    protected ChartboostMediationAd getAd(String addUniqueId) {
        return ads.get(addUniqueId);
    }

    private void notifyInit() throws Exception {
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * wait releases the monitor completely, including the hold taken in initSDK's synchronized
     * block, so the observer can acquire it to notify.
     */
    private void awaitInit() throws Exception {
        synchronized (this) {
            wait();
        }
    }

}
