/*
 * Implements a MAX mediation adapter for interstitial and rewarded formats whose load succeeds
 * only when an AXM bid from AXMManager falls into the price bucket equal to the price at the end
 * of the MAX placement id. Each load first merges that placement price into a static per-format
 * bucket cache through onMaxWaterfallConfigured. When probing is enabled for the MAX channel, it
 * then maps the bid to a bucket with determineTargetPrice and compares that bucket with the
 * placement price in isPriceMatch. Showing always fails with AD_NOT_READY, so a reported load
 * never leads to an ad displayed by this adapter.
 */
package com.qq.ads.max.adapter;

import android.app.Activity;

import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.sdk.AppLovinSdk;
import com.qq.ads.AXMManager;
import com.qq.ads.InitAdsImpl;
import com.qq.control.QQSDKAnalytics;
import com.qq.tools.Util_Loggers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MAX mediation adapter that reports a load only when the cached AXM bid
 * falls into the price bucket of the requested placement.
 */
public class AXMMediationAdapter extends MediationAdapterBase implements MaxRewardedAdapter, MaxInterstitialAdapter {

    // Initialization flags for AppLovin/MAX
    private static final AtomicBoolean mInitialized = new AtomicBoolean();
    /**
     * Set by the first initialize call and handed to every later caller, so all adapter instances
     * report the same status.
     */
    private static InitializationStatus sInitializationStatus;

    public AXMMediationAdapter(AppLovinSdk sdk) {
        super(sdk);
        
    }


    /**
     * 静态缓存：存储每个adType的filtered buckets
     * Key: adType (如 "inter", "reward")
     * Value: 过滤后的 buckets 列表
     */
    private static final Map<String, List<Double>> CACHE = new ConcurrentHashMap<>();

    /**
     * 存储配置的 buckets 到 CACHE
     */
    public static void storeConfiguredBuckets(String adType, List<Double> buckets) {
        // The stored copy is the list getConfiguredBuckets returns, so the load methods append to
        // the cached list itself before a rebuilt list replaces it.
        CACHE.put(adType, new ArrayList<>(buckets)); // 创建副本避免外部修改
        Util_Loggers.LogE("AXM: Configured buckets stored for adType=" + adType + ", buckets=" + buckets);
    }

    /**
     * 从 CACHE 中获取配置的 buckets
     */
    public static List<Double> getConfiguredBuckets(String adType) {
        List<Double> buckets = CACHE.get(adType);
        // The empty fallback is immutable, so the load methods swap it for a new ArrayList before
        // adding a price.
        return buckets != null ? buckets : Collections.emptyList();
    }

    /**
     * 清除指定 adType 的配置
     */
    public static void clearConfiguredBuckets(String adType) {
        CACHE.remove(adType);
    }

    @Override
    public void initialize(MaxAdapterInitializationParameters parameters, Activity activity,
            OnCompletionListener onCompletionListener) {
        // compareAndSet lets only the first caller across all instances flip the flag and record
        // success; later callers are completed with the stored status.
        if (mInitialized.compareAndSet(false, true)) {
            sInitializationStatus = InitializationStatus.INITIALIZED_SUCCESS;
            onCompletionListener.onCompletion(sInitializationStatus, null);
            Util_Loggers.LogE("AXM: Initialized");
        } else {
            onCompletionListener.onCompletion(sInitializationStatus, null);
        }
    }

    @Override
    public String getSdkVersion() {
        return "1.0.1";
    }

    @Override
    public String getAdapterVersion() {
        return "1.0.1.0";
    }

    @Override
    public void onDestroy() {
        // No-op
    }

    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity,
            MaxInterstitialAdapterListener listener) {
        String thirdPartyAdPlacementId = parameters.getThirdPartyAdPlacementId();
        Util_Loggers.LogE("loadInterstitialAd start" + thirdPartyAdPlacementId);

        // When the cache already holds buckets, this is the cached list itself, so prices from
        // placements seen on earlier loads stay among the buckets.
        List<Double> interBuckets = getConfiguredBuckets("inter");
        if(interBuckets.isEmpty()){
            interBuckets = new ArrayList<>();
        }
        // A placement id ending in "_10" adds 10.0; an id without a numeric suffix yields -1 and
        // adds nothing.
        double placementPrice = extractPriceFromPlacementId(thirdPartyAdPlacementId);
        if(placementPrice > 0){
            interBuckets.add(placementPrice);
        }
        Util_Loggers.LogE("AXM: Using initial parsing for interstitial, current price: " + placementPrice);
        // Rebuilds the cache entry without duplicates, sorted high to low and ending in 0.0, so
        // [5.0, 10.0, 5.0] is stored as [10.0, 5.0, 0.0].
        onMaxWaterfallConfigured("inter", interBuckets);

        // With probing off for the channel, the load fails at once with -3102 and no bid is
        // fetched.
        if (AXMManager.isProbeAdvanceEnabled("CHANNEL_MAX")) {
            // The configured interstitial id is the key for the bid lookup, while the MAX
            // placement id is parsed again below for its price.
            maxInPlacementId = InitAdsImpl.getMaxAdlistAdlist().getInterId();
            inPlacementId = thirdPartyAdPlacementId;
            
            Util_Loggers.LogE("AXM: About to call getBidIfEligibleAndClear - adType:INTER, placementId:" + maxInPlacementId + ", channel:CHANNEL_MAX");
            // Stays -1 if the lookup throws, so an exception takes the same -3101 path as a
            // missing bid.
            double bidEcpm = -1;
            try {
                bidEcpm = AXMManager.getBidIfEligibleAndClear("inter",maxInPlacementId,"CHANNEL_MAX");
                Util_Loggers.LogE("AXM: getBidIfEligibleAndClear returned:" + bidEcpm);
            } catch (Exception e) {
                Util_Loggers.LogE("AXM: getBidIfEligibleAndClear exception occurred: " + e.getMessage());
            }
            
            // A bid of 0 or less counts as no bid.
            if (bidEcpm > 0) {
                // 根据竞价和配置的桶计算目标价格
                double targetPrice = determineTargetPrice(bidEcpm, getConfiguredBuckets("inter"));
                // 检查placement id中的价格是否与目标价格相匹配
                double currentPlacementPrice = extractPriceFromPlacementId(inPlacementId);
                
                Util_Loggers.LogE("AXM: Checking price match - placementPrice:" + currentPlacementPrice + ", targetPrice:" + targetPrice + ", bidEcpm:" + bidEcpm);
                
                // With buckets [10.0, 5.0, 0.0] and a bid of 7.0 the target is 10.0, so only a
                // placement priced 10 (within 0.05) reports a load, and every other placement in
                // the waterfall fails with -3103.
                if(isPriceMatch(currentPlacementPrice, targetPrice)){
                    Util_Loggers.LogE("Price matches our target,maxInterstitialAdapterListener.onInterstitialAdLoaded() bidEcpm" + bidEcpm);
                    // The analytics event is logged only after a match; a JSONException while
                    // building it is logged and does not affect the load already reported.
                    listener.onInterstitialAdLoaded();


                    try {

                        JSONObject mobject = new JSONObject();
                        JSONArray array = new JSONArray();
                        mobject.put("ad_type", "inter");
                        mobject.put("adx_ecpm", bidEcpm);
                        mobject.put("ad_name", "max");
                        array.put(mobject);
                        QQSDKAnalytics.instance().logTaskEvent("adx_request_start", array.toString());
                    } catch (JSONException e) {
                        Util_Loggers.LogE("adx_request_start Exception", e.getMessage());
                    }

                }else{
                    Util_Loggers.LogE("Price doesn't match our target, fail the load -3103");
                    listener.onInterstitialAdLoadFailed(new MaxAdapterError(-3103));
                }
            } else {
                Util_Loggers.LogE("AXM: No bid from AXM, fail the load -3101. Final bidEcpm:" + bidEcpm);
                listener.onInterstitialAdLoadFailed(new MaxAdapterError(-3101));
            }
        } else {
            Util_Loggers.LogE("loadInterstitialAd not eligible -3102");
            listener.onInterstitialAdLoadFailed(new MaxAdapterError(-3102));
        }
    }

    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity,
            MaxInterstitialAdapterListener listener) {
        // Showing through this adapter is not supported; always reports not ready.
        Util_Loggers.LogE("showInterstitialAd start");
        listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
    }

    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters parameters, Activity activity,
            MaxRewardedAdapterListener listener) {
        // Same flow as loadInterstitialAd, using the "reward" bucket key and the configured
        // rewarded id; the failure codes are -3001 when probing is off, -3002 when there is no bid
        // and -3003 when the price does not match.
        String thirdPartyAdPlacementId = parameters.getThirdPartyAdPlacementId();
        Util_Loggers.LogE("loadRewardedAd start" + thirdPartyAdPlacementId);

        List<Double> rewardBuckets = getConfiguredBuckets("reward");
        if(rewardBuckets.isEmpty()){
            rewardBuckets = new ArrayList<>();
        }
        double placementPrice = extractPriceFromPlacementId(thirdPartyAdPlacementId);
        if(placementPrice > 0){
            rewardBuckets.add(placementPrice);
        }
        Util_Loggers.LogE("AXM: Using initial parsing for rewarded, current price: " + placementPrice);
        onMaxWaterfallConfigured("reward", rewardBuckets);

        if (AXMManager.isProbeAdvanceEnabled("CHANNEL_MAX")) {
            maxRvPlacementId = InitAdsImpl.getMaxAdlistAdlist().getRewardId();
            rvPlacementId = thirdPartyAdPlacementId;
            
            Util_Loggers.LogE("AXM: About to call getBidIfEligibleAndClear - adType:REWARD, placementId:" + maxRvPlacementId + ", channel:CHANNEL_MAX");
            double bidEcpm = -1;
            try {
                bidEcpm = AXMManager.getBidIfEligibleAndClear("reward",maxRvPlacementId,"CHANNEL_MAX");
                Util_Loggers.LogE("AXM: getBidIfEligibleAndClear returned:" + bidEcpm);
            } catch (Exception e) {
                Util_Loggers.LogE("AXM: getBidIfEligibleAndClear exception occurred: " + e.getMessage());
            }
            
            
            if (bidEcpm > 0) {
                // 根据竞价和配置的桶计算目标价格
                double targetPrice = determineTargetPrice(bidEcpm, getConfiguredBuckets("reward"));
                // 检查placement id中的价格是否与目标价格相匹配
                double currentPlacementPrice = extractPriceFromPlacementId(rvPlacementId);
                
                Util_Loggers.LogE("AXM: Checking price match - placementPrice:" + currentPlacementPrice + ", targetPrice:" + targetPrice + ", bidEcpm:" + bidEcpm);
                
                if(isPriceMatch(currentPlacementPrice, targetPrice)){
                    listener.onRewardedAdLoaded();


                    try {

                        JSONObject mobject = new JSONObject();
                        JSONArray array = new JSONArray();
                        mobject.put("ad_type", "reward");
                        mobject.put("adx_ecpm", bidEcpm);
                        mobject.put("ad_name", "max");
                        array.put(mobject);
                        QQSDKAnalytics.instance().logTaskEvent("adx_request_start", array.toString());
                    } catch (JSONException e) {
                        Util_Loggers.LogE("adx_request_start Exception", e.getMessage());
                    }

                }else{
                    Util_Loggers.LogE("Price doesn't match our target, fail the load -3003");
                    listener.onRewardedAdLoadFailed(new MaxAdapterError(-3003));
                }
            } else {
                Util_Loggers.LogE("AXM: No bid from AXM fail the load -3002. Final bidEcpm:" + bidEcpm);
                listener.onRewardedAdLoadFailed(new MaxAdapterError(-3002));
            }
        } else {
            Util_Loggers.LogE("loadRewardedAd not eligible -3001");
            listener.onRewardedAdLoadFailed(new MaxAdapterError(-3001));
        }
    }

    @Override
    public void showRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener) {
        // Showing through this adapter is not supported; always reports not ready.
        Util_Loggers.LogE("showRewardedAd start");
        listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
    }

    private String maxRvPlacementId;
    private String rvPlacementId;

    private String maxInPlacementId;
    private String inPlacementId;


    /**
     * 从placement id中提取价格信息
     * placement id规则：价格通过_连接在后面
     * 例如：placement_5 或 cesc_5
     * @param placementId placement id字符串
     * @return 提取到的价格，如果没有找到则返回-1
     */
    private double extractPriceFromPlacementId(String placementId) {
        // Ids without "_" yield -1, and isPriceMatch never matches that value.
        if (placementId == null || !placementId.contains("_")) {
            return -1;
        }
        
        try {
            // 按_分割，取最后一部分作为价格
            String[] parts = placementId.split("_");
            // Only the text after the last underscore is parsed: "cesc_5" gives 5.0 and "a_b_2.5"
            // gives 2.5, while a non-numeric tail such as "a_b" throws and falls through to -1.
            if (parts.length > 0) {
                String priceStr = parts[parts.length - 1];
                Util_Loggers.LogE("Price: "+priceStr);
                return Double.parseDouble(priceStr);
            }
        } catch (Exception e) {
            Util_Loggers.LogE("Error extracting price from placement ID: " + e.getMessage());
        }
        
        return -1;
    }

    /**
     * 根据配置的桶和bid计算目标竞价
     * 桶是过滤后的有效价格，从大到小排列
     * 如果bid大于最高桶，则获取最高的目标
     * 如果bid小于最低的桶，则获取最低的目标
     * @param bidEcpm 当前返回的竞价
     * @return 计算得到的目标数据
     */
    private double determineTargetPrice(double bidEcpm, List<Double> configuredBuckets) {
        // Without buckets the bid itself is the target, so only a placement priced within 0.05 of
        // the exact bid can match.
        if (configuredBuckets == null || configuredBuckets.isEmpty()) {
            return bidEcpm;
        }
        
        // 按从大到小排序
        List<Double> sortedBuckets = new ArrayList<>(configuredBuckets);
        // Sorted again locally so the interval walk below holds even if the list passed in is not
        // descending.
        Collections.sort(sortedBuckets, Collections.reverseOrder());
        
        // 遍历从大到小的桶，找到 bidEcpm 所在的区间 (下一个桶, 当前桶]
        for (int i = 0; i < sortedBuckets.size(); i++) {
            // Each bucket covers the range (next lower bucket, bucket]; with [10.0, 5.0, 0.0] a
            // bid of 5.0 maps to 5.0, 5.01 maps to 10.0 and 3.0 maps to 5.0.
            double currentBucket = sortedBuckets.get(i);
            
            // 最后一个桶（最低桶）的特殊处理
            if (i == sortedBuckets.size() - 1) {
                // The lowest bucket also takes every bid at or below it; when the list ends in
                // 0.0, as onMaxWaterfallConfigured ensures, this catches only bids of 0 or less,
                // which the load methods reject before calling.
                if (bidEcpm <= currentBucket) {
                    // 价格在最低桶范围内，返回最低桶
                    Util_Loggers.LogE("AXM: Determined target price from buckets: " + currentBucket + ", based on bidEcpm: " + bidEcpm + ", bucket list: " + sortedBuckets);
                    return currentBucket;
                }
            } else {
                // 非最后一个桶：检查是否在当前桶范围内
                double nextBucket = sortedBuckets.get(i + 1);
                // 当前桶范围时：(nextBucket, currentBucket]，即当前桶 >= bidEcpm 且 bidEcpm > 下一个桶
                if (bidEcpm <= currentBucket && bidEcpm > nextBucket) {
                    // 找到匹配的桶
                    Util_Loggers.LogE("AXM: Determined target price from buckets: " + currentBucket + ", based on bidEcpm: " + bidEcpm + ", bucket list: " + sortedBuckets);
                    return currentBucket;
                }
            }
        }
        
        // bidEcpm比任何桶都大，返回最高桶
        double targetPrice = sortedBuckets.get(0);
        // Reached when the bid exceeds the highest bucket, so 12.0 against [10.0, 5.0, 0.0]
        // targets 10.0.
        Util_Loggers.LogE("AXM: bidEcpm " + bidEcpm + " is greater than all buckets, using highest: " + targetPrice + ", bucket list: " + sortedBuckets);
        return targetPrice;
    }

    /**
     * 检查placement id中的价格是否与目标数据相匹配
     * @param placementPrice 从placement id中提取的价格
     * @param targetPrice 从filteredBuckets中计算得到的目标数据
     * @return 如果匹配则返回true，否则返回false
     */
    private boolean isPriceMatch(double placementPrice, double targetPrice) {
        // 如果任一价格无效，则不匹配
        if (placementPrice <= 0 || targetPrice <= 0) {
            // A missing placement price (-1) or a non-positive target fails the match, so
            // placements without a price suffix never report a load.
            return false;
        }
        
        // 允许一定的浮点数误差
        final double TOLERANCE = 0.05;
        // The tolerance is absolute: a placement at 9.96 matches a target of 10.0, and one at 9.9
        // does not.
        boolean matches = Math.abs(placementPrice - targetPrice) <= TOLERANCE;
        
        Util_Loggers.LogE("Price matching - Placement: " + placementPrice + ", Target: " + targetPrice + ", Tolerance: " + TOLERANCE + ", Matches: " + matches);
        
        return matches;
    }

    // ================================================
    // MAX Waterfall Configuration Methods
    // ================================================

    /**
     * 处理 MAX waterfall 配置，更新 buckets 缓存
     * @param adType 广告类型 (inter, reward 等)
     * @param rawBuckets 原始的价格桶列表（可能重复）
     */
    public static void onMaxWaterfallConfigured(String adType, List<Double> rawBuckets) {
        // A null or empty list leaves the existing cache entry unchanged.
        if (rawBuckets == null || rawBuckets.isEmpty()) {
            return;
        }
        
        // 去重处理
        LinkedHashSet<Double> uniq = new LinkedHashSet<>(rawBuckets);
        
        // 排序（从大到小）
        List<Double> prices = new ArrayList<>(uniq);
        Collections.sort(prices, Collections.reverseOrder());
        
        // 添加保底价格 0（如果不存在）
        if (!prices.contains(0.0)) {
            // The 0.0 floor makes the lowest range (0, lowest real price], so a positive bid below
            // every configured price maps to the smallest real bucket; with [10.0, 5.0, 0.0] a bid
            // of 2.0 maps to 5.0.
            prices.add(0.0);
        }
        
        // 存储到缓存中
        storeConfiguredBuckets(adType, prices);
        
        Util_Loggers.LogE("AXM: MAX waterfall configuration received for " + adType + ", prices: " + prices);
    }

    /**
     * 清理指定广告类型的 MAX waterfall 配置
     * @param adType 广告类型
     */
    public static void clearMaxWaterfallConfig(String adType) {
        // After clearing, the next load rebuilds the entry from its own placement price alone.
        clearConfiguredBuckets(adType);
        Util_Loggers.LogE("AXM: Cleared MAX waterfall configuration for " + adType);
    }
    

}
