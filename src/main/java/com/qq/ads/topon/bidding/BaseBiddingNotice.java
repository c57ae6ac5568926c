/*
 * Counts, for each ad type and placement, how often an ad was returned without being shown, and
 * keeps that count in shared preferences. Once the count reaches a configured threshold, it
 * derives an uplifted bid from the last recorded eCPM. Settings are read once in the constructor
 * from AXMManager.getPlacementConfig(adType), and defaults apply when no config exists.
 * recordShown clears the state, recordFailLoad only logs, and the ATBiddingNotice callbacks do
 * nothing beyond reporting USD.
 */
package com.qq.ads.topon.bidding;

import com.qq.ads.AXMManager;
import com.qq.tools.Util_Loggers;
import com.qq.tools.savedata.Util_CommPrefers;
import com.brilano.sdk.core.api.ATAdConst;
import com.brilano.sdk.core.api.ATBiddingNotice;

import java.util.Map;

import org.json.JSONObject;

public class BaseBiddingNotice implements ATBiddingNotice {
    private final String placementId;
    private final String adType;
    private static final String FAIL_COUNT_KEY_PREFIX = "AXM_FAIL_COUNT_";
    private boolean enableAXM = false;
    private int failThreshold = 2;
    /**
     * These values hold only while no config is found; lastEcpm lives in memory, so it is lost
     * when the object is recreated, while the failure count persists.
     */
    private float upliftPercent = 20.0f;
    private double lastEcpm = -1.0;

    public BaseBiddingNotice(String placementId, String adType) {
        this.placementId = placementId;
        this.adType = adType;
        updateConfig();
    }

    /**
     * Keys missing from the config fall back to the same defaults. Because this runs only from the
     * constructor, a later config change does not reach an existing instance.
     */
    private void updateConfig() {
        JSONObject config = AXMManager.getPlacementConfig(adType);
        if (config != null) {
            enableAXM = config.optBoolean("enable", false);
            failThreshold = config.optInt("fail_threshold", 2);
            upliftPercent = (float) config.optDouble("uplift_percent", 20.0);
        }
    }

    private String getFailCountKey() {
        // For example, adType "reward" and placementId "p1" give "AXM_FAIL_COUNT_reward_p1", so
        // any two notices with the same pair share one counter.
        return FAIL_COUNT_KEY_PREFIX + adType + "_" + placementId;
    }

    private int getFailCount() {
        return Util_CommPrefers.getInt(getFailCountKey(), 0);
    }

    private void saveFailCount(int count) {
        Util_CommPrefers.putInt(getFailCountKey(), count);
    }

    public void recordReturnNoShow(double lastEcpm) {
        int count = getFailCount() + 1;
        saveFailCount(count);
        // Only the most recent eCPM is kept; each unshown return overwrites the previous one.
        this.lastEcpm = lastEcpm;
        Util_Loggers.LogE("AXM returnNoShow placement=" + placementId + " count=" + count + " lastEcpm=" + lastEcpm);
    }

    public void recordShown() {
        saveFailCount(0);
        this.lastEcpm = -1.0;
        Util_Loggers.LogE("AXM shown reset placement=" + placementId);
    }

    public void recordFailLoad() {
        // 加载失败不修改 lastEcpm，仅记录
        Util_Loggers.LogE("AXM loadFail placement=" + placementId);
    }

    public boolean shouldTriggerAXM() {
        // With the default threshold of 2, this becomes true after two recordReturnNoShow calls
        // with no recordShown between them; a threshold of 0 or less makes it true whenever the
        // feature is enabled.
        return enableAXM && getFailCount() >= failThreshold;
    }

    public double calculateAXMBid() {
        if (shouldTriggerAXM() && lastEcpm > 0) {
            // For example, lastEcpm 0.50 with upliftPercent 20 gives 0.50 × 1.2 = 0.60.
            return lastEcpm * (1 + upliftPercent / 100.0f);
        }
        // -1.0 is returned when the trigger is off or no positive eCPM has been recorded, and the
        // bidding adapters treat any value of 0 or below as no bid.
        return -1.0;
    }

    @Override
    public ATAdConst.CURRENCY getNoticePriceCurrency() {
        return ATAdConst.CURRENCY.USD;
    }

    @Override
    public void notifyBidDisplay(boolean success, double price) {
    }

    @Override
    public void notifyBidLoss(String lossReason, double price, java.util.Map<String, Object> extraInfo) {
    }

    @Override
    public void notifyBidWin(double secondPrice, double winPrice, java.util.Map<String, Object> extraInfo) {
    }
}
