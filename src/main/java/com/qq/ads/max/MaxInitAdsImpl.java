/*
 * Initializes the AppLovin MAX SDK, records whether it succeeded, and guards repeat attempts with
 * a flag that a single-thread scheduler clears after five minutes. initAds reads a remote switch
 * and starts the SDK. When the switch is on, it also starts Eris with an interceptor that blocks
 * MAX adapters whose channels fall outside the allowed tiers. getBlockedAdapters derives that
 * block list from TopOnChannelManager's tier table and the adapter-to-channel map.
 * retryInitialization lets ad formats such as the banner re-run initAds up to five times, and the
 * static helpers turn paid-revenue events into LtvBean records and optional Pangle reports.
 */
package com.qq.ads.max;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.google.android.gms.ads.AdValue;
import com.google.android.ump.ConsentInformation;
import com.qq.ads.AllInitAdsImpl;
import com.qq.ads.InitAdsImpl;
import com.qq.ads.topon.TopOnChannelManager;
import com.qq.control.Interface.IInitAd;
import com.qq.control.Interface.InitResult;
import com.qq.control.QQSDKInit;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.internal.Util_Time;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import lego.eris.Eris;
import lego.eris.InitializationCallback;
import lego.eris.Interceptor;

import org.json.JSONObject;

public class MaxInitAdsImpl implements IInitAd {

    public  static MaxInitAdsImpl instance;
    
    // --- Variável de Estado Interno ---
    private static final AtomicBoolean isMaxAdsInitialized = new AtomicBoolean(false);
    
    /**
     * Notified only from the SDK success callback, so it must be set before initAds for that
     * callback to reach it.
     */
    private InitResult mInitResult;
    
    /**
     * Keys are MAX adapter simple class names and values are channel names as listed in the tier
     * table; the two are matched ignoring case and spaces.
     */
    private static final Map<String, String> ADAPTER_TO_CHANNEL = new HashMap<>();
    /**
     * Maps a lower-case ad type to a list of tiers, each a list of channel names, with tier 1 as
     * the first element.
     */
    private static final Map<String, List<List<String>>> CHANNEL_TIERS = TopOnChannelManager.CHANNEL_TIERS;
    private static final int MAX_INIT_RETRY_ATTEMPTS = 5;
    /**
     * Counts retries that reached initAds without throwing; it is reset to 0 only when
     * retryInitialization finds the SDK already initialized.
     */
    private static int currentRetryAttempt = 0;
    /**
     * True from the start of an init until the SDK reports success or a five-minute timer
     * clears it. While it is true, retryInitialization will not start another
     * attempt.
     */
    private static final AtomicBoolean isRetryingInitialization = new AtomicBoolean(false);
    /**
     * Single worker thread, used only to clear the in-flight flag after five minutes.
     */
    private static final ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(1);

    // MAX adapter class name -> channel name
    static {
        ADAPTER_TO_CHANNEL.put("GoogleMediationAdapter", "Google");
        ADAPTER_TO_CHANNEL.put("BidMachineMediationAdapter", "BidMachine");
        ADAPTER_TO_CHANNEL.put("BigoAdsMediationAdapter", "BIGO Ads");
        ADAPTER_TO_CHANNEL.put("ChartboostMediationAdapter", "Chartboost");
        ADAPTER_TO_CHANNEL.put("FacebookMediationAdapter", "Meta");
        ADAPTER_TO_CHANNEL.put("VerveMediationAdapter", "Verve Group");
        ADAPTER_TO_CHANNEL.put("InneractiveMediationAdapter", "DT Exchange");
        ADAPTER_TO_CHANNEL.put("InMobiMediationAdapter", "InMobi");
        ADAPTER_TO_CHANNEL.put("IronSourceMediationAdapter", "IronSource");
        ADAPTER_TO_CHANNEL.put("MintegralMediationAdapter", "Mintegral");
        ADAPTER_TO_CHANNEL.put("MolocoMediationAdapter", "Moloco");
        ADAPTER_TO_CHANNEL.put("MaticooMediationAdapter", "Zmaticoo");
        ADAPTER_TO_CHANNEL.put("OguryPresageMediationAdapter", "Ogury");
        ADAPTER_TO_CHANNEL.put("PubMaticMediationAdapter", "PubMatic");
        ADAPTER_TO_CHANNEL.put("SmaatoMediationAdapter", "Smaato");
        ADAPTER_TO_CHANNEL.put("TPMediationAdapter", "Tradplus");
        ADAPTER_TO_CHANNEL.put("UnityAdsMediationAdapter", "Unity");
        ADAPTER_TO_CHANNEL.put("VungleMediationAdapter", "Liftoff Monetize");
        ADAPTER_TO_CHANNEL.put("YandexMediationAdapter", "Yandex");
        ADAPTER_TO_CHANNEL.put("AppLovinMediationAdapter", "AppLovin");
        ADAPTER_TO_CHANNEL.put("ByteDanceMediationAdapter", "Pangle");
    }
    
    public AdRevenueListener mAdRevenueListener;

    // ERIS
    private ConsentInformation consentInformation;
    private static final String SDK_CFG_ERIS_ISOPEN = "sdk_cfg_eris_isopen";
    /**
     * Defaults to on; the remote value can switch it off, and it decides whether initAds starts
     * Eris.
     */
    private boolean isopen = true;
    
    // 单例模式
    public static MaxInitAdsImpl instance() {
        if (instance == null) {
            instance = new MaxInitAdsImpl();
        }

        return instance;
    }

    // 声明回调接口
    public interface AdRevenueListener {
        void onAdRevenue(AdValue adValue);
    }

    // 设置回调监听器
    public void setAdRevenueListener(AdRevenueListener listener) {
        this.mAdRevenueListener = listener;
    }

    public AdRevenueListener getAdRevenueListener() {
        return mAdRevenueListener;
    }

    @Override
    public void initAds(Activity activity, String type) {
        String erisOpen = QQSDKInit.instance().getRemoteValue(SDK_CFG_ERIS_ISOPEN);
        // Only a value that passes checkReady changes isopen: exactly "1" turns it on and anything
        // else turns it off; otherwise the previous value stays.
        if (QQSDKInit.instance().checkReady(erisOpen)) {
            this.isopen = erisOpen.equals("1");
            Util_Loggers.LogE("SDK_CFG_ERIS_ISOPEN: " + isopen);
        }

        // Marks an init as in flight so retryInitialization backs off, and schedules the same
        // five-minute clear. If the flag is already set, this does nothing.
        if (isRetryingInitialization.compareAndSet(false, true)) {
            scheduler.schedule(() -> isRetryingInitialization.set(false), 5, TimeUnit.MINUTES);
        }
        Util_Loggers.LogE("Max aggregation initialization started");
        
        // 配置初始化
        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(InitAdsImpl.getMaxAdlistAdlist().getAppKey())
                .setMediationProvider(AppLovinMediationProvider.MAX)
                .build();
        
        // 初始化 AppLovin SDK
        AppLovinSdk.getInstance(activity.getApplicationContext()).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                Util_Loggers.LogE("Max aggregation initialization successful");
                
                // 更新初始化状态
                isMaxAdsInitialized.compareAndSet(false, true);
                
                // 清除重试标志
                isRetryingInitialization.compareAndSet(true, false);

                // The initialized flag is set and the in-flight flag cleared before this
                // notification, so a loadBanner triggered from initSuccess passes its readiness
                // check.
                if (mInitResult != null) {
                    mInitResult.initSuccess();
                }
            }
        });
        
        // ERIS - blocks mediation adapters outside the allowed tiers
        if (isopen) {
            boolean debug = ToolsUtil.debug;
            // Called right after initialize returns, without waiting for onSdkInitialized.
            Eris.initialize(
                activity.getApplicationContext(),
                new InitializationCallback() {
                    @Override
                    public void onSuccess() {
                        Util_Loggers.LogE("Eris initialization successful");
                    }
                    
                    @Override
                    public void onFailure(Throwable error) {
                        Util_Loggers.LogE("Eris initialization failed");
                    }
                },
                new Interceptor() {
                    @Override
                    public boolean intercept(String adapterName) {
                        // The block list is recomputed on every call, always from the "reward"
                        // tier table and the tiers AllInitAdsImpl allows at that moment.
                        // adapterName must equal a full class name for a match.
                        Set<String> blockedAdapters = getBlockedAdapters("reward", AllInitAdsImpl.getAllowedTiers());
                        if (MaxInitAdsImpl.shouldBlockAdapter(adapterName, blockedAdapters)) {
                            // Block these adapters from loading
                            return true;
                        }
                        return false;
                    }
                }
            );
        }
    }

    @Override
    public void setInitResult(InitResult result) {
        this.mInitResult = result;
    }

    /**
     * Ignores the map it receives.
     */
    @Override
    public void setADNAppId(Map<String, String> adnAppIdList) {
    }

    /**
     * Builds a revenue record for one MAX ad, where eCPM is revenue times 1000 and is stored both
     * as ecpm and as DkECpm. The scene is set only when id is non-empty. A null ad yields a bean
     * holding just "max", the placement and USD.
     */
    public static LtvBean onAssembleData(MaxAd ad, String adPlace, String id) {
        LtvBean mLtvBean = new LtvBean("max", adPlace, "USD");
        if (ad !=null) {
            double revenue = ad.getRevenue();
            String adNetworkName = ad.getNetworkName() ;
            String adImpressionId = ad.getNetworkPlacement();
            String adUnitId = ad.getAdUnitId();

            double eCpm = Util_Time.getDecimalFormat(revenue*1000);
            mLtvBean.setNetworkName(adNetworkName);
            mLtvBean.setAdUnitId(adImpressionId);
            mLtvBean.setPlacementId(adUnitId);
            mLtvBean.setRevenue(revenue);

            if(!(TextUtils.isEmpty(id))){
                mLtvBean.setScene(id);
            }

            mLtvBean.setEcpm(eCpm);
            mLtvBean.setDkECpm(eCpm);
            mLtvBean.setPolymericNetwork("max");
        }

        return mLtvBean;
    }

    /**
     * Forwards paid revenue to PAGSdk only when the Pangle IAA switch in the config is on. If any
     * put throws, the error is logged and the partly filled object is still sent.
     */
    public static void getAdRevenueJson(MaxAd ad) {
        if (ad == null){
            return;
        }

        if (ConfigurationList.getJsonRootBean().getAds().isPangleIaaEnable()) {
            JSONObject mAdvertChargeInfo = new JSONObject();
            try {
                mAdvertChargeInfo.put("event_id",InitAdsImpl.getUUIDEventId());
                mAdvertChargeInfo.put("revenue",ad.getRevenue());
                mAdvertChargeInfo.put("country_code", AppLovinSdk.getInstance(ToolsUtil.getApplication()).getConfiguration().getCountryCode());
                mAdvertChargeInfo.put("network_name",ad.getNetworkName());
                mAdvertChargeInfo.put("ad_unit_id",ad.getAdUnitId());
                mAdvertChargeInfo.put("ad_format",ad.getFormat().toString());
                mAdvertChargeInfo.put("placement",ad.getPlacement());
                mAdvertChargeInfo.put("network_placement",ad.getNetworkPlacement());
                mAdvertChargeInfo.put("device_ad_mediation_platform", "applovin_max_sdk");
            } catch (Exception e) {
                Util_Loggers.LogE("Pangle setAdRevenue error = " + e.getMessage());
            }

            PAGSdk.setAdRevenue(mAdvertChargeInfo);
        }
    }

    /**
     * The type is lower-cased before lookup, and an unknown type blocks nothing. Example: with
     * three tiers and allowedTiers [1, 2], every channel of tier 3 becomes a full adapter class
     * name.
     */
    public static Set<String> getBlockedAdapters(String channelType, List<Integer> allowedTiers) {
        String adaptersChannelType = channelType.toLowerCase(Locale.ROOT);
        if (!CHANNEL_TIERS.containsKey(adaptersChannelType)) {
            return Collections.emptySet();
        }
        Set<String> blockedChannels = getBlockedChannels(adaptersChannelType, allowedTiers);
        return getAdaptersForChannels(blockedChannels);
    }

    private static Set<String> getBlockedChannels(String channelType, List<Integer> allowedTiers) {
        Set<String> blockedChannels = new HashSet<>();
        List<List<String>> channelTiers = CHANNEL_TIERS.get(channelType);
        // Tiers are numbered from 1, hence get(tier - 1); a tier absent from allowedTiers
        // contributes all of its channels.
        for (int tier = 1; tier <= channelTiers.size(); tier++) {
            if (!allowedTiers.contains(tier)) {
                blockedChannels.addAll(channelTiers.get(tier - 1));
            }
        }
        return blockedChannels;
    }
    
    private static Set<String> getAdaptersForChannels(Set<String> blockedChannels) {
        Set<String> blockedAdapters = new HashSet<>();
        // Keyed by channel name lower-cased with spaces removed, so "BIGO Ads" becomes "bigoads"
        // and matches "Bigo Ads" or "bigoads" in the tier table.
        Map<String, String> adapterNormalizedToCamel = new HashMap<>();
        for (Map.Entry<String, String> entry : ADAPTER_TO_CHANNEL.entrySet()) {
            String normalized = entry.getValue().toLowerCase(Locale.ROOT).replace(" ", "");
            adapterNormalizedToCamel.put(normalized, entry.getKey());
        }
        for (String channel : blockedChannels) {
            String normalizedChannel = channel.toLowerCase(Locale.ROOT).replace(" ", "");
            String camelAdapter = adapterNormalizedToCamel.get(normalizedChannel);
            // Channels with no known adapter are skipped; a match such as "bigoads" yields
            // com.applovin.mediation.adapters.BigoAdsMediationAdapter, the form the interceptor
            // compares against.
            if (camelAdapter != null) {
                String fullAdapterName = "com.applovin.mediation.adapters." + camelAdapter;
                blockedAdapters.add(fullAdapterName);
            }
        }
        return blockedAdapters;
    }
    
    /**
     * Exact string match, so the name must be the full class name built by getAdaptersForChannels.
     */
    public static boolean shouldBlockAdapter(String adapterClassName, Set<String> blockedAdapters) {
        return blockedAdapters.contains(adapterClassName);
    }

    /**
     * Becomes true only in the SDK success callback and is never reset here.
     */
    public boolean isInitialized() {
        return isMaxAdsInitialized.get();
    }
    
    /**
     * Checks success, then the attempt cap, then the presence of MAX config before trying. With
     * currentRetryAttempt at 4 the call logs attempt 5 of 5 and runs; at 5, every later call
     * returns.
     */
    public void retryInitialization(Activity activity) {

        // 如果已经初始化成功，不需要重试
        if (isInitialized()) {
            Util_Loggers.LogE("Max already initialized successfully");
            // 重置重试状态
            currentRetryAttempt = 0;
            return;
        }
        
        // 检查是否达到最大重试次数
        if (currentRetryAttempt >= MAX_INIT_RETRY_ATTEMPTS) {
            Util_Loggers.LogE("Max initialization failed, max retry attempts reached: " + MAX_INIT_RETRY_ATTEMPTS);
            return;
        }

        if (InitAdsImpl.getMaxAdlistAdlist() == null) {
            Util_Loggers.LogE("Max adlist config missing, retry skipped");
            return;
        }
        
        Util_Loggers.LogE("Max initialization retry attempt " + (currentRetryAttempt + 1) + " of " + MAX_INIT_RETRY_ATTEMPTS);
        
        // 设置重试标志
        if (isRetryingInitialization.compareAndSet(false, true)) {
            try {
                Util_Loggers.LogE("Max initialization state reset for retry");
                
                // 重新初始化
                String appKey = InitAdsImpl.getMaxAdlistAdlist() != null ? 
                        InitAdsImpl.getMaxAdlistAdlist().getAppKey() : "";
                // initAds finds the flag already set and schedules no clear of its own. The
                // finally block schedules one even if initAds throws, and in that case the attempt
                // is not counted.
                initAds(activity, appKey);
                
                // 增加重试计数
                currentRetryAttempt++;
            } finally {
                // 5分钟后清除重试标志
                scheduler.schedule(() -> {
                    isRetryingInitialization.set(false);
                }, 5, TimeUnit.MINUTES);
            }
        } else {
            Util_Loggers.LogE("Max initialization retry is already in progress");
        }
    }

}
