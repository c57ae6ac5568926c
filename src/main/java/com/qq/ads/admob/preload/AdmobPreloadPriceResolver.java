/*
 * Estimates the eCPM of a preloaded AdMob ad. It identifies the ad source that filled it, then
 * walks a fallback chain of tracker prices: ad source history, ad source price, placement average,
 * and finally a default for the country and format. The public resolve collects the device country
 * and the ad source id from the ResponseInfo. The package-private resolve does the lookup through
 * Tracker, whose default implementation forwards to the EcpmTracker singleton.
 */
package com.qq.ads.admob.preload;

import android.os.Bundle;

import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;
import com.qq.ads.admob.AdmobInitAdsImpl;
import com.qq.ads.admob.EcpmTracker;
import com.qq.tools.ToolsUtil;
import com.qq.tools.obtainconfig.configBean.LtvBean;

/**
 * 解析预加载结果优先级所需的 eCPM。
 */
public final class AdmobPreloadPriceResolver implements AdmobPreloadCoordinator.PriceResolver {
    private final Tracker tracker;

    public AdmobPreloadPriceResolver() {
        this(new EcpmTrackerAdapter());
    }

    /**
     * Package-private entry point for supplying another Tracker.
     */
    AdmobPreloadPriceResolver(Tracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public double resolve(String adUnitId, String adType, ResponseInfo responseInfo) {
        return resolve(adUnitId, adType, ToolsUtil.getSystemCountry(), resolveAdSourceId(adUnitId, adType, responseInfo));
    }

    /**
     * Each step runs only if the earlier ones returned a value above 0. For example, a history
     * value of 0 and an ad source value of 1.2 return 1.2 without asking the server. The server
     * request fires only after both ad-source lookups miss, and nothing is read back from it here.
     * The country default is returned without a positive check; the coordinator's resolvePrice
     * clamps it.
     */
    double resolve(String adUnitId, String adType, String countryCode, String adSourceId) {
        String adSourceKey = EcpmTracker.generateAdSourceKey(adUnitId, adSourceId);
        double historyAverage = tracker.getHistoryAverageEcpm(adSourceKey);
        if (historyAverage > 0) {
            return historyAverage;
        }
        double adSourceEcpm = tracker.getAdSourceEcpm(adUnitId, adSourceId);
        if (adSourceEcpm > 0) {
            return adSourceEcpm;
        }
        tracker.requestServerEcpm(countryCode);
        double placementAverage = tracker.getPlacementAverageEcpm(adUnitId);
        if (placementAverage > 0) {
            return placementAverage;
        }
        return tracker.getDefaultEcpmByCountry(countryCode, adType);
    }

    /**
     * Returns an empty string when there is no ResponseInfo or no loaded adapter, which is always
     * the case for lazy lookups from the coordinator. Otherwise it prefers the ad unit id
     * assembled by AdmobInitAdsImpl.onAssembleData from the adapter credentials, then the ad
     * source instance id, then the ad source id.
     */
    private static String resolveAdSourceId(String placementId, String adType, ResponseInfo responseInfo) {
        if (responseInfo == null) {
            return "";
        }
        AdapterResponseInfo adapter = responseInfo.getLoadedAdapterResponseInfo();
        if (adapter == null) {
            return "";
        }
        try {
            // The instance name is tried first and the source name second; either one is used only
            // to pick the network passed to onAssembleData.
            String legacyId = valueOrEmpty(adapter.getAdSourceInstanceName());
            if (legacyId.isEmpty()) {
                legacyId = valueOrEmpty(adapter.getAdSourceName());
            }
            Bundle credentials = adapter.getCredentials();
            if (!legacyId.isEmpty() && credentials != null) {
                LtvBean legacy = AdmobInitAdsImpl.onAssembleData(
                        credentials,
                        AdmobInitAdsImpl.identifyAdNetwork(legacyId),
                        placementId,
                        null,
                        adType,
                        ""
                );
                // An assembled bean with a blank ad unit id falls through to the standard adapter
                // ids.
                if (legacy != null && !valueOrEmpty(legacy.getAdUnitId()).isEmpty()) {
                    return legacy.getAdUnitId();
                }
            }
        } catch (Throwable ignored) {
            // 真实 SDK 元数据缺失时继续使用标准广告源标识兜底。
        }
        String adSourceInstanceId = valueOrEmpty(adapter.getAdSourceInstanceId());
        if (!adSourceInstanceId.isEmpty()) {
            return adSourceInstanceId;
        }
        return valueOrEmpty(adapter.getAdSourceId());
    }

    /**
     * Also trims, so whitespace-only values count as empty.
     */
    private static String valueOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * A getter that returns 0 or less is treated by resolve as having no data for that step.
     */
    interface Tracker {
        double getHistoryAverageEcpm(String adSourceKey);

        double getAdSourceEcpm(String adUnitId, String adSourceId);

        void requestServerEcpm(String countryCode);

        double getPlacementAverageEcpm(String adUnitId);

        double getDefaultEcpmByCountry(String countryCode, String adType);
    }

    private static final class EcpmTrackerAdapter implements Tracker {
        @Override
        public double getHistoryAverageEcpm(String adSourceKey) {
            return EcpmTracker.getInstance().getHistoryAverageEcpm(adSourceKey);
        }

        @Override
        public double getAdSourceEcpm(String adUnitId, String adSourceId) {
            return EcpmTracker.getInstance().getAdSourceEcpm(adUnitId, adSourceId);
        }

        @Override
        public void requestServerEcpm(String countryCode) {
            EcpmTracker.getInstance().requestServerEcpm(countryCode);
        }

        @Override
        public double getPlacementAverageEcpm(String adUnitId) {
            return EcpmTracker.getInstance().getPlacementAverageEcpm(adUnitId);
        }

        @Override
        public double getDefaultEcpmByCountry(String countryCode, String adType) {
            return EcpmTracker.getInstance().getDefaultEcpmByCountry(countryCode, adType);
        }
    }
}
