/*
 * Maps ad network names to TopOn firm ids and groups the networks into three ranked tiers per ad
 * type, all held in static maps filled once by the static initializer. setupTopOnFilters takes the
 * tiers a caller enables for one ad type and collects the networks of every other tier. It turns
 * them into firm ids and hands that list to ATSDK.setFilterNetworkFirmIdList for the given app id.
 * Firm ids, not names, reach the SDK, so a network can only be filtered if its name appears in
 * CHANNEL_TO_FIRM_ID.
 */
package com.qq.ads.topon;

import com.brilano.sdk.core.api.ATSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * TopOn渠道层级管理工具类
 * 用于根据广告类型配置对应的渠道过滤列表
 */
public class TopOnChannelManager {
    // 渠道名称到Firm ID的映射表
    private static final Map<String, String> CHANNEL_TO_FIRM_ID = new HashMap<>();

    // 渠道层级配置：广告类型 -> 层级 -> 渠道名称列表
    public static final Map<String, List<List<String>>> CHANNEL_TIERS = new HashMap<>();

    static {
        // 初始化渠道映射表
        CHANNEL_TO_FIRM_ID.put("Meta", "1");
        CHANNEL_TO_FIRM_ID.put("Google", "2");
        CHANNEL_TO_FIRM_ID.put("InMobi", "3");
        CHANNEL_TO_FIRM_ID.put("AppLovin", "5");
        CHANNEL_TO_FIRM_ID.put("Mintegral", "6");
        CHANNEL_TO_FIRM_ID.put("Chartboost", "9");
        CHANNEL_TO_FIRM_ID.put("IronSource", "11");
        CHANNEL_TO_FIRM_ID.put("Unity", "12");
        CHANNEL_TO_FIRM_ID.put("Liftoff Monetize", "13");
        CHANNEL_TO_FIRM_ID.put("Yandex", "34");
        CHANNEL_TO_FIRM_ID.put("Ogury", "36");
        CHANNEL_TO_FIRM_ID.put("DT Exchange", "37");
        CHANNEL_TO_FIRM_ID.put("Pangle", "50");
        CHANNEL_TO_FIRM_ID.put("Verve Group", "58");
        CHANNEL_TO_FIRM_ID.put("BIGO Ads", "59");
        CHANNEL_TO_FIRM_ID.put("BidMachine", "65");
        CHANNEL_TO_FIRM_ID.put("Amazon Publisher Service", "75");
        CHANNEL_TO_FIRM_ID.put("Smaato", "84");

        // 以下渠道的 Firm ID 均为 999
        CHANNEL_TO_FIRM_ID.put("PubMatic", "999");
        CHANNEL_TO_FIRM_ID.put("Moloco", "999");
        CHANNEL_TO_FIRM_ID.put("Zmaticoo", "999");
        CHANNEL_TO_FIRM_ID.put("Tradplus", "999");

        // 初始化CHANNEL_TIERS
        // 插屏、激励视频共享相同配置
        List<List<String>> interRewardTiers = new ArrayList<>();
        interRewardTiers.add(Arrays.asList("AppLovin", "Mintegral", "Google", "Unity", "IronSource", "Meta", "Zmaticoo"));
        interRewardTiers.add(Arrays.asList("Moloco", "BidMachine", "DT Exchange", "InMobi", "Liftoff Monetize", "Yandex", "Pangle"));
        interRewardTiers.add(Arrays.asList("Ogury", "BIGO Ads", "Chartboost", "PubMatic", "Verve Group", "Smaato", "Tradplus"));
        // The same list object is stored under "inter" and "reward", so editing the tiers for one
        // also changes the other.
        CHANNEL_TIERS.put("inter", interRewardTiers);
        CHANNEL_TIERS.put("reward", interRewardTiers);

        // Banner配置
        List<List<String>> bannerTiers = new ArrayList<>();
        bannerTiers.add(Arrays.asList("Zmaticoo", "InMobi", "Google", "Meta", "DT Exchange", "AppLovin"));
        bannerTiers.add(Arrays.asList("Moloco", "Verve Group", "PubMatic", "Mintegral", "BidMachine",
                "Liftoff Monetize", "Chartboost", "IronSource", "Yandex", "Ogury", "Unity"));
        bannerTiers.add(Arrays.asList("Pangle", "BIGO Ads", "Tradplus", "Amazon Publisher Service", "Smaato"));
        CHANNEL_TIERS.put("banner", bannerTiers);

        // 原生广告配置
        List<List<String>> nativeTiers = new ArrayList<>();
        nativeTiers.add(Arrays.asList("Google", "Meta", "InMobi", "AppLovin"));
        nativeTiers.add(Arrays.asList("Mintegral", "BidMachine", "Liftoff Monetize", "BIGO Ads", "Pangle"));
        nativeTiers.add(Arrays.asList("Yandex", "Moloco"));
        CHANNEL_TIERS.put("native", nativeTiers);
    }

    /**
     * 设置TopOn过滤渠道
     *
     * @param appId 应用ID
     * @param adType 广告类型 (inter/reward/banner/native)
     * @param enabledTiers 启用的层级列表 (1-3)
     */
    public static void setupTopOnFilters(String appId, String adType, List<Integer> enabledTiers) {

        // The caller's list is changed in place, so it must be non-null and mutable. An empty list
        // becomes [1, 2, 3], every tier is enabled and the SDK receives an empty filter list.
        if(enabledTiers.isEmpty())
        {
            // 默认启用所有层级的渠道
            enabledTiers.add(1);
            enabledTiers.add(2);
            enabledTiers.add(3);
        }


        // 获取当前广告类型的渠道配置
        String adTypeKey = adType.toLowerCase(Locale.ROOT);
        // Keys are stored in lowercase, so "Banner" also matches; an unknown type returns before
        // ATSDK is called.
        if (!CHANNEL_TIERS.containsKey(adTypeKey)) {
            return;
        }

        List<List<String>> tiers = CHANNEL_TIERS.get(adTypeKey);
        List<String> filteredChannels = new ArrayList<>();
        List<String> enabledFirmIds = new ArrayList<>();

        // 收集未启用层级的渠道
        for (int i = 1; i <= tiers.size(); i++) {
            if (!enabledTiers.contains(i)) {
                // 添加该层级的所有渠道
                filteredChannels.addAll(tiers.get(i - 1));
            } else {
                // Ids of enabled networks are remembered so the check below can keep a shared id
                // such as "999" out of the filter list.
                for (String channel : tiers.get(i - 1)) {
                    enabledFirmIds.add(CHANNEL_TO_FIRM_ID.get(channel));
                }
            }
        }

        // 转换为Firm ID列表
        List<String> firmIds = new ArrayList<>();
        for (String channel : filteredChannels) {
            String firmId = CHANNEL_TO_FIRM_ID.get(channel);
            // Names missing from CHANNEL_TO_FIRM_ID are dropped, and so is a firm id that a
            // channel of an enabled tier shares (999). For "banner" with tiers [1, 2] enabled,
            // tier 3 is filtered and gives ["50", "59", "75", "84"].
            if (firmId != null && !enabledFirmIds.contains(firmId)) {
                firmIds.add(firmId);
            }
        }

        // 设置过滤渠道
        ATSDK.setFilterNetworkFirmIdList(appId, firmIds);
    }

}
