/*
 * Starts Google Mobile Ads on a background thread and then rechecks the Google adapter's state on
 * a shared single-thread scheduler after 5, 10 and 15 seconds until it reports READY. At that
 * point it notifies the preload coordinator and the stored InitResult. retryInitialization can
 * restart that cycle up to five times; it is gated by isRetryingInitialization, which the poll
 * clears when it ends and a 5-minute timer also releases. Static helpers turn a paid event's
 * AdValue and extras Bundle into an LtvBean and feed the computed eCPM to EcpmTracker. When Pangle
 * IAA is enabled in the configuration, they also forward a revenue JSON to PAGSdk. Network class
 * names are matched by substring, against a lowercase table for adapter names and against a fixed
 * branch order for the extras key holding each network's instance id.
 */
package com.qq.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentInformation;
import com.qq.ads.admob.preload.AdmobPreloadCoordinator;
import com.qq.control.Interface.IInitAd;
import com.qq.control.Interface.InitResult;
import com.qq.control.QQSDKInit;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the Google Mobile Ads SDK once, or again on retry, polls until its own adapter reports READY,
 * and turns paid-event data into LtvBean and Pangle revenue records. All state flags are static,
 * so every instance shares them.
 */
public class AdmobInitAdsImpl implements IInitAd {

    /**
     * Receiver for AdValue paid events; within this class it is only stored by the setter and
     * returned by the getter.
     */
    public interface AdRevenueListener {
        void onAdRevenue(AdValue adValue);
    }
    /**
     * Cap on retryInitialization restarts; once currentRetryAttempt reaches 5, further calls only
     * log and return.
     */
    private static final int MAX_INIT_RETRY_ATTEMPTS = 5;
    public AdRevenueListener mAdRevenueListener;
    public static AdmobInitAdsImpl instance;
    /**
     * Creates the shared instance on first call; the public constructor can still make other
     * instances, which share every static flag but each keep their own mInitResult and mContext.
     */
    public static AdmobInitAdsImpl instance() {
        if (instance == null) {
            instance = new AdmobInitAdsImpl();
        }
        return instance;
    }
    /**
     * Notified once by markMobileAdsReady; it must be set before the SDK reports READY, because a
     * null here at that moment skips the success call and the ready flag blocks any second
     * notification.
     */
    private InitResult mInitResult;

    //maps lowercase network names to admob adapter names
    private static Map<String, String> AdmobNetworkLink = new HashMap<>();
    /**
     * Each construction writes the same fixed entries into the static map, so extra instances
     * leave it unchanged; until the first construction the map is empty and identifyAdNetwork
     * returns names only lowercased. Keys are lowercase because identifyAdNetwork lowercases the
     * name before matching.
     */
    public AdmobInitAdsImpl() {
        AdmobNetworkLink.put("admob","admob");
        AdmobNetworkLink.put("pangle","pangle");
        AdmobNetworkLink.put("applovin","applovin");
        AdmobNetworkLink.put("dt exchange","fybermediation");
        AdmobNetworkLink.put("fyber","fybermediation");
        AdmobNetworkLink.put("ironsource","ironsourcerewarded");
        AdmobNetworkLink.put("liftoff monetize","vungle");
        AdmobNetworkLink.put("vungle","vungle");
        AdmobNetworkLink.put("meta","facebookmediation");
        AdmobNetworkLink.put("facebook","facebookmediation");
        AdmobNetworkLink.put("mintegral","mintegral");
        AdmobNetworkLink.put("unity","unity");
        AdmobNetworkLink.put("inmobi","inmobi");
        AdmobNetworkLink.put("chartboost","chartboost");
    }

    public void setAdRevenueListener(AdRevenueListener listener) {
        this.mAdRevenueListener = listener;
    }
    public AdRevenueListener getAdRevenueListener() {
        return mAdRevenueListener;
    }

    /**
     * Set by initializeMobileAdsSdk and cleared only by retryInitialization, so the SDK is started
     * once per attempt.
     */
    private static final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Becomes true only in markMobileAdsReady and is not reset anywhere in this class;
     * isInitialized reads it.
     */
    private static final AtomicBoolean isMobileAdsReady = new AtomicBoolean(false);
    /**
     * True while a delayed status check is pending, so a second NOT_READY result does not queue
     * another check alongside it.
     */
    private static final AtomicBoolean isReadyRetryScheduled = new AtomicBoolean(false);
    /**
     * Counts retryInitialization restarts, not status rechecks; it goes back to 0 only when a
     * retry call finds the SDK already ready.
     */
    private static int currentRetryAttempt = 0; // 当前重试次数
    /**
     * Gate shared by the first start and retryInitialization: true from the start of an
     * initialization until the readiness poll ends in success or exhaustion, or until the 5-minute
     * timer set by retryInitialization clears it.
     */
    private static final AtomicBoolean isRetryingInitialization = new AtomicBoolean(false);
    /**
     * One thread runs both the delayed status checks and the 5-minute gate release, so these tasks
     * execute one at a time.
     */
    private static final ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(1);

    private ConsentInformation consentInformation;
    /**
     * Application context, overwritten on every initializeMobileAdsSdk call, including calls that
     * then return at the once-only guard; the background thread reads it when it runs.
     */
    private Context mContext;

    /**
     * admob data process
     */
    public static String parseAppId(String appId) {
        // Keeps the text after the first '~', e.g. "a~b~c" gives "b~c"; null, or a value without
        // '~', comes back unchanged.
        if (appId != null && appId.contains("~")) {
            int index = appId.indexOf("~");
            return appId.substring(index + 1);
        }
        return appId;
    }
    public static String parseAdUnitId(String adUnitId) {
        // Same rule with the first '/': "x/y/z" gives "y/z", and null or a value without '/' is
        // returned as is.
        if (adUnitId != null && adUnitId.contains("/")) {
            int index = adUnitId.indexOf("/");
            return adUnitId.substring(index + 1);
        }
        return adUnitId;
    }

    /**
     * init ads
     */
    @Override
    public void initAds(Activity activity, String gdpr_url) {
        initializeMobileAdsSdk(activity, gdpr_url);
    }

    /**
     * Falls back to ToolsUtil's application when activity is null so MobileAds.initialize still
     * gets a context; from an Activity only its Application is kept.
     */
    private void initializeMobileAdsSdk(Activity activity, String gdpr_url) {
        if (activity == null) {
            Util_Loggers.LogE("activity is null,use context");
            mContext = ToolsUtil.getApplication();
        }else{
            mContext = activity.getApplication();
        }

        // Only the first call, or the first after a retry reset, starts the SDK initialization.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // MobileAds.initialize runs off the calling thread and its completion listener starts the
        // readiness check at attempt 0; an exception from initialize is only logged and leaves
        // isMobileAdsInitializeCalled set, so only retryInitialization can start it again.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {// Initialize the Google Mobile Ads SDK on a background thread.
                        try {
                            // mark as initializing
                            isRetryingInitialization.compareAndSet(false, true);

                            // By now isRetryingInitialization is true: the first start sets it
                            // just above, and on a retry, retryInitialization had already set it,
                            // so that compareAndSet then does nothing.
                            MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
                                @Override
                                public void onInitializationComplete(InitializationStatus status) {
                                    // check whether the SDK is ready, retry the check otherwise
                                    handleInitializationStatus(status, 0);
                                    
                                }
                            });
                        } catch (Exception e) {
                            Util_Loggers.LogE("Admob init error："+e.getMessage());
                            e.printStackTrace();
                        }
                    }
                })
                .start();

        // History size defaults to 10 and is replaced by the remote value sdk_cfg_admob_avg_count
        // only when checkReady accepts it; this runs only on calls that passed the once-only
        // guard.
        int avgShowCount = 10;
        String admobAvgCount = QQSDKInit.instance().getRemoteValue("sdk_cfg_admob_avg_count");
        if (QQSDKInit.instance().checkReady(admobAvgCount)){
            avgShowCount = Integer.parseInt(admobAvgCount);
            Util_Loggers.LogE("SDK_ADMOB_SHOW_AVG_COUNT   count ============"+avgShowCount);
        }

        EcpmTracker.getInstance().setMaxHistorySize(avgShowCount);
    }

    /**
     * init result
     */
    @Override
    public void setInitResult(InitResult initResult) {
        mInitResult = initResult;
    }

    @Override
    public void setADNAppId(Map<String, String> adnIds) {
    }

    /**
     * Builds the revenue record for one paid event; with null extras the bean carries only what
     * its constructor took. Otherwise revenue is valueMicros / 1,000,000 and eCPM is revenue ×
     * 1000, e.g. 2500 micros gives revenue 0.0025 and eCPM 2.5. A null adValue leaves revenue and
     * eCPM unset but still fills instance id, network, placement and scene.
     */
    public static LtvBean onAssembleData(
            final Bundle extras,
            String adNetworkClassName,
            String adUnitId,
            AdValue adValue,
            String adFormat,
            String scene) {

        LtvBean ltvBean = new LtvBean("admob", adFormat,"USD");

        if (extras != null) {
            // ad instance id
            String adUnit = identifyAdInstanceId(adFormat, adNetworkClassName, adUnitId, extras);

            ltvBean.setAdUnitId(adUnit);
            if (adValue != null) {
                double revenue = adValue.getValueMicros() / 1000000.0;
                double ecpm1 = revenue * 1000;
                double ecpm = BigDecimal.valueOf(Double.parseDouble(String.valueOf(ecpm1))).doubleValue();
                ltvBean.setRevenue(revenue);
                ltvBean.setEcpm(ecpm);
                ltvBean.setDkECpm(ecpm);

                // Generate key for this ad source
                String adSourceKey = EcpmTracker.generateAdSourceKey(adUnitId, ltvBean.getAdUnitId());
                // Add to tracker
                EcpmTracker.getInstance().addEcpm(adSourceKey, ecpm);

                // update global avg ecpm
                double currentAverage = ecpm;
                // The placement's entry in EcpmTracker is overwritten with this single event's
                // eCPM on every call.
                EcpmTracker.getInstance().setAverageEcpmByPlacement(adUnitId, currentAverage);
            }

            ltvBean.setNetworkName(adNetworkClassName);
            ltvBean.setPlacementId(adUnitId);//for admob, adunitid as porid.
            ltvBean.setPolymericNetwork("admob");
            if (!TextUtils.isEmpty(scene)) {
                ltvBean.setScene(scene);
            }
        }

        return ltvBean;
    }

    /**
     * Sends a paid event to Pangle only when the configuration has Pangle IAA enabled; a null
     * adapterResponseInfo returns before the configuration is read. value is the raw micro amount
     * and from is written as ad_unit_id. Any exception while filling the object, such as from null
     * extras or adValue, is logged, and the partly filled object is still passed to
     * PAGSdk.setAdRevenue.
     */
    public static void getAdRevenueJson(Bundle extras, String from, AdValue adValue, String adFormat,
                                        AdapterResponseInfo adapterResponseInfo){
        if (adapterResponseInfo==null)return;

        if (ConfigurationList.getJsonRootBean().getAds().isPangleIaaEnable()) {
            JSONObject jsonObject = new JSONObject();
            String adSourceName = "";
            String adSourceId = "";
            String adSourceInstanceName = "";
            String adSourceInstanceId = "";
            try {
                if (adapterResponseInfo != null) {
                    adSourceName = adapterResponseInfo.getAdSourceName();
                    adSourceId = adapterResponseInfo.getAdSourceId();
                    adSourceInstanceName = adapterResponseInfo.getAdSourceInstanceName();
                    adSourceInstanceId = adapterResponseInfo.getAdSourceInstanceId();
                }

                // These extras may be absent; with org.json, putting a null value drops the key
                // instead of writing it.
                String groupName = extras.getString("mediation_group_name");
                String abTestName = extras.getString("mediation_ab_test_name");
                String abTestVariant = extras.getString("mediation_ab_test_variant");

                jsonObject.put("value", adValue.getValueMicros());
                jsonObject.put("currency_code", adValue.getCurrencyCode());
                jsonObject.put("precision", adValue.getPrecisionType());
                jsonObject.put("ad_unit_id", from);
                jsonObject.put("ad_source_name", adSourceName);
                jsonObject.put("ad_source_id", adSourceId);
                jsonObject.put("ad_source_instance_name", adSourceInstanceName);
                jsonObject.put("ad_source_instance_id", adSourceInstanceId);
                jsonObject.put("mediation_group_name", groupName);
                jsonObject.put("mediation_ab_test_name", abTestName);
                jsonObject.put("mediation_ab_test_variant", abTestVariant);
                jsonObject.put("device_ad_mediation_platform", "admob_sdk");
                jsonObject.put("ad_format",  adFormat);
            } catch (Exception e) {
                Util_Loggers.LogE("Pangle setAdRevenue error = "+e.getMessage());
            }
            PAGSdk.setAdRevenue(jsonObject);
        }
    }
    /**
     * get admob network group name
     */
    public static String identifyAdNetwork(String adNetworkClassName){
        // Lowercases with Locale.ROOT and returns the adapter name of the first table key found as
        // a substring, e.g. "Liftoff Monetize" gives vungle. With no match the lowercased name
        // itself comes back. If a name contains two keys, HashMap iteration order decides which
        // one wins.
        String lowerNetworkName = adNetworkClassName.toLowerCase(Locale.ROOT);
        String identifiedNetwork = lowerNetworkName;

        for (Map.Entry<String, String> entry : AdmobNetworkLink.entrySet()) {
            if (lowerNetworkName.contains(entry.getKey())) {
                identifiedNetwork = entry.getValue();
                break;
            }
        }

        return identifiedNetwork;
    }

    /**
     * Picks the extras key that holds each network's instance id, testing adNetworkClassName
     * case-sensitively with contains in this fixed order, so the first matching branch wins. For
     * AdMob, pubid has its backslashes removed and is cut to its first two '/' parts: "p\/u\/x"
     * becomes "p/u/x", then "p/u"; an empty pubid falls back to adUnitId. A network with no
     * branch, or whose key is missing or empty, gets the whole extras Bundle as JSON text.
     */
    public static String identifyAdInstanceId(String adFormat, String adNetworkClassName, String adUnitId, final Bundle extras) {
        String instanceId = "";

        if (adNetworkClassName.contains("admob")) {
            String pubId = extras.getString("pubid");
            if (!TextUtils.isEmpty(pubId)) {
                try {
                    pubId = pubId.replace("\\","");
                    String[] parts = pubId.split("/");
                    if (parts.length >= 2) {
                        pubId = parts[0] + "/" + parts[1];
                    }
                } catch (Exception e) {
                    Util_Loggers.LogE("exception");
                }
				instanceId = pubId;
            }
			else{
                instanceId = adUnitId;      
            }
        } else if (adNetworkClassName.contains("pangle")) {
            instanceId = extras.getString("placementid");
        } else if (adNetworkClassName.contains("applovin")) {// TODO confirm value logic.
            // Only the banner format reads zone_id; every other format gets the fixed label.
            if(adFormat.equals("banner"))
                instanceId = extras.getString("zone_id");
            else
                instanceId = "applovin bidding";
        }  else if (adNetworkClassName.contains("fybermediation")) {
            instanceId = extras.getString("spotId");
        } else if (adNetworkClassName.contains("ironsourcerewarded")) {
            instanceId = extras.getString("instanceId");
        } else if (adNetworkClassName.contains("vungle")) {
            instanceId = extras.getString("placementID");
        } else if (adNetworkClassName.contains("facebookmediation")) {
            instanceId = extras.getString("placement_id");
        } else if (adNetworkClassName.contains("mintegral")) {
            instanceId = extras.getString("placement_id");
        } else if (adNetworkClassName.contains("unity")) {
            instanceId = extras.getString("zoneId");
        } else if (adNetworkClassName.contains("chartboost")) {
            instanceId = extras.getString("adLocation");
        } else if (adNetworkClassName.contains("inmobi")) {
            instanceId = extras.getString("placementid");
        }

        if (TextUtils.isEmpty(instanceId)){
            instanceId = bundleToJsonString(extras);
        }

        return instanceId;
    }

    /**
     * Copies each key and its value into a JSONObject; a key whose put throws JSONException is
     * skipped, and a null Bundle gives "{}".
     */
    public static String bundleToJsonString(Bundle bundle) {
        JSONObject jsonObject = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    Object value = bundle.get(key);
                    jsonObject.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject.toString();
    }

    public boolean isInitialized() {
        return isMobileAdsReady.get();
    }

    private void handleInitializationStatus(InitializationStatus initializationStatus, int retryAttempt) {
        // A null status, or a map without the Google adapter entry, gives a null state, which
        // counts as not ready and takes the retry path.
        AdapterStatus.State state = getGoogleAdsState(initializationStatus);
        Util_Loggers.LogE("Admob init state=" + state + ", retryAttempt=" + retryAttempt);
        if (AdapterStatus.State.READY == state) {
            markMobileAdsReady();
        } else {
            scheduleReadyRetry(retryAttempt);
        }
    }

    /**
     * Schedules the next status check at attempt + 1 after the policy delay. From the completion
     * callback, attempt 0 waits 5 s, 1 waits 10 s and 2 waits 15 s. At attempt 3 hasRetry fails,
     * so after at most 30 s of waiting both flags are cleared, polling stops, and
     * retryInitialization can pass its gate.
     */
    private void scheduleReadyRetry(int retryAttempt) {
        if (!AdmobInitializationRetryPolicy.hasRetry(retryAttempt)) {
            isReadyRetryScheduled.set(false);
            isRetryingInitialization.set(false);
            Util_Loggers.LogE("Admob initialization NOT_READY after 3 retries; pending preloads remain queued");
            return;
        }
        // If a check is already pending, this result is dropped rather than queuing a second one.
        if (!isReadyRetryScheduled.compareAndSet(false, true)) {
            return;
        }

        long delaySeconds = AdmobInitializationRetryPolicy.delaySeconds(retryAttempt);
        Util_Loggers.LogE("Admob initialization NOT_READY; retry status check #" + (retryAttempt + 1) + " in " + delaySeconds + "s");
        // The pending flag is cleared first so that this task's own handleInitializationStatus or
        // catch branch can schedule the next check; a check that throws still uses up an attempt.
        scheduler.schedule(() -> {
                    isReadyRetryScheduled.set(false);
                    try {
                        handleInitializationStatus(MobileAds.getInitializationStatus(), retryAttempt + 1);
                    } catch (Throwable t) {
                        Util_Loggers.LogE("Admob initialization status check failed: " + t.getMessage());
                        scheduleReadyRetry(retryAttempt + 1);
                    }
                },
                delaySeconds,
                TimeUnit.SECONDS);
    }

    /**
     * The compareAndSet on a static flag lets these notifications run once per process across
     * instances. It clears both gates, lets the preload coordinator proceed, then reports success
     * to this instance's mInitResult, which belongs to the instance whose initializeMobileAdsSdk
     * started the SDK.
     */
    private void markMobileAdsReady() {
        if (!isMobileAdsReady.compareAndSet(false, true)) {
            return;
        }
        isReadyRetryScheduled.set(false);
        isRetryingInitialization.set(false);
        AdmobPreloadCoordinator.getInstance().onMobileAdsInitialized();
        if (mInitResult != null) {
            mInitResult.initSuccess();
        }
    }

    /**
     * Reads only the entry keyed by the MobileAds class name, so mediation adapters' states do not
     * affect readiness.
     */
    private static AdapterStatus.State getGoogleAdsState(InitializationStatus initializationStatus) {
        if (initializationStatus == null) {
            return null;
        }
        AdapterStatus googleAdsStatus = initializationStatus.getAdapterStatusMap().get("com.google.android.gms.ads.MobileAds");
        return googleAdsStatus != null ? googleAdsStatus.getInitializationState() : null;
    }

    /**
     * Clears the once-only flag so initializeMobileAdsSdk starts the SDK and the readiness poll
     * again. The counter rises only after both guards pass.
     */
    public void retryInitialization(Activity activity) {
        // If initialization is already complete, do nothing
        if (isInitialized()) {
            Util_Loggers.LogE("Admob already initialized successfully");
            currentRetryAttempt = 0; // Reset retry counter
            return;
        }

        // Stop if the max retry attempts have been reached
        if (currentRetryAttempt >= MAX_INIT_RETRY_ATTEMPTS) {
            Util_Loggers.LogE("Admob initialization failed, max retry attempts reached: " + MAX_INIT_RETRY_ATTEMPTS);
            return;
        }
        Util_Loggers.LogE("Admob initialization retry attempt " + (currentRetryAttempt + 1) + " of " + MAX_INIT_RETRY_ATTEMPTS);

        // Try to mark as initializing; if already in progress, skip and wait for the next retry
        if (!isRetryingInitialization.compareAndSet(false, true)) {
            // The gate is still held while a first start or an earlier retry is polling; it frees
            // when polling ends or when the 5-minute timer fires.
            Util_Loggers.LogE("Admob initialization retry is already in progress");
            return;
        }

        // Clearing isMobileAdsInitializeCalled lets the next call pass the once-only guard; the
        // empty gdpr_url is not read by initializeMobileAdsSdk. The finally block schedules the
        // gate release whether or not the restart throws, so a later retry can run even if the
        // completion callback never arrives.
        try {
            Util_Loggers.LogE("Admob initialization state reset for retry");
            isMobileAdsInitializeCalled.set(false);

            // Run initialization again
            initializeMobileAdsSdk(activity, "");

            // Increment the retry counter
            currentRetryAttempt++;
        } finally {
            // Reset after 5 minutes to allow the next retry cycle
            scheduler.schedule(() -> isRetryingInitialization.set(false), 5, TimeUnit.MINUTES);
        }

    }
}
