/*
 * Builds one shared IInitAd delegate, an AllInitAdsImpl, on first use after sorting the configured
 * ad lists by mediation type into TopOn, MAX and AdMob lists. The IInitAd methods here forward to
 * that delegate. It also turns a MAX ad's revenue data into an LtvBean and, when a config flag
 * allows, reports the same revenue to Pangle.
 */
package com.qq.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.sdk.AppLovinSdk;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.qq.ads.floor.SdkConfigPlacementSnapshot;
import com.qq.control.Interface.IInitAd;
import com.qq.control.Interface.InitResult;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.internal.Util_Time;
import com.qq.tools.obtainconfig.configBean.Ads;
import com.qq.tools.obtainconfig.configBean.AdsList;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class InitAdsImpl implements IInitAd {
    /**
     * Delegate that createInitAd creates once and returns on every later call.
     */
    static IInitAd iInitAd;

    /**
     * Replaced by createInitAd on its first call; reads made before that see the initial empty
     * lists.
     */
    public static AdsList toponAdlist = new AdsList();
    public static AdsList maxAdlist = new AdsList();
    public static AdsList admobAdlist = new AdsList();
    /**
     * Shared fallback for any type absent from configuration, so the three lists are non-null
     * after createInitAd.
     */
    private static final AdsList EMPTY_ADS_LIST = new AdsList();

    public static AdsList getToponAdlist(){
        return toponAdlist;
    }
    public static AdsList getMaxAdlistAdlist(){
        return maxAdlist;
    }
    public static AdsList getAdmobAdlist(){
        return admobAdlist;
    }

    private static boolean mIsopenLimit = false;

    public static boolean ismIsopenLimit() {
        return mIsopenLimit;
    }

    private static int TOTAL_MEMORY = 0;

    /**
     * Only the first call reads configuration; later configuration changes are not picked up.
     * Entries with a null list or type are skipped, and a repeated type keeps its last entry. The
     * placement snapshot is captured before the delegate exists.
     */
    public static IInitAd createInitAd() {
        if (iInitAd == null) {
            Ads ads = ConfigurationList.getJsonRootBean().getAds();
            Map<String, AdsList> adsListByType = new HashMap<>();
            if (ads != null && ads.getList() != null) {
                for (int i = 0; i < ads.getList().size(); i++) {
                    AdsList adsList = (AdsList) ads.getList().get(i);
                    if (adsList == null || adsList.getType() == null) continue;
                    // Locale.ROOT keeps lowercasing independent of device locale, so "TopOn" and
                    // "TOPON" both become "topon".
                    adsListByType.put(adsList.getType().toLowerCase(Locale.ROOT), adsList);
                }
            }
            toponAdlist = adsListByType.getOrDefault("topon", EMPTY_ADS_LIST);
            maxAdlist = adsListByType.getOrDefault("max", EMPTY_ADS_LIST);
            admobAdlist = adsListByType.getOrDefault("admob", EMPTY_ADS_LIST);
            SdkConfigPlacementSnapshot.capture(toponAdlist, maxAdlist, admobAdlist);
            iInitAd = new AllInitAdsImpl();
        }
        return iInitAd;
    }
    @Override
    public void initAds(Activity activity, String topid) {
        // Creates the delegate on demand, so initAds works even if createInitAd was never called
        // directly.
        IInitAd initAd = createInitAd();

        initAd.initAds(activity, topid);
    }

    @Override
    public void setInitResult(InitResult initResult) {
        IInitAd initAd = createInitAd();
        initAd.setInitResult(initResult);
    }

    @Override
    public void setADNAppId(Map<String, String> params) {
        IInitAd initAd = createInitAd();
        initAd.setADNAppId(params);
    }

    public static String getUUIDEventId(){
        String event_id = "";
        // UUID.randomUUID never returns null, so the result is always a fresh random 36-character
        // UUID string.
        UUID uuid = UUID.randomUUID();
        if(uuid != null){
            event_id = uuid.toString();
        }
        return event_id;
    }

    /**
     * Starts from mediation "max" and currency "USD"; a null ad returns only those base fields.
     * The MAX ad unit id replaces the placementId argument, while the network placement is stored
     * as the ad unit id.
     */
    public static LtvBean onAssembleData(MaxAd ad, String placementId, String place) {
        LtvBean ltvBean = new LtvBean("max", placementId, "USD");
        if (null != ad) {
            ltvBean.setPolymericNetwork("max");
            // Revenue is per impression, so 0.0025 becomes an eCPM of 2.5 before
            // Util_Time.getDecimalFormat formats it.
            double revenue = ad.getRevenue();
            String networkName = ad.getNetworkName();
            String networkPlacement = ad.getNetworkPlacement();
            String adUnitId = ad.getAdUnitId();

            // eCPM is revenue per thousand impressions
            double ecpm = Util_Time.getDecimalFormat(revenue * 1000);

            ltvBean.setNetworkName(networkName);
            ltvBean.setAdUnitId(networkPlacement);
            ltvBean.setPlacementId(adUnitId);
            ltvBean.setRevenue(revenue);
            // The scene is left unset for a null or empty place.
            if (!TextUtils.isEmpty(place)) {
                ltvBean.setScene(place);
            }
            ltvBean.setEcpm(ecpm);
            // The same eCPM value fills both eCPM fields.
            ltvBean.setDkECpm(ecpm);
            if(ConfigurationList.getJsonRootBean().getAds().isPangleIaaEnable()) {
                // Any exception while building the JSON or calling Pangle is logged and swallowed,
                // so the LtvBean is still returned.
                try {
                    JSONObject setAdRevenueObj = new JSONObject();
                    // Each call generates a new random event id.
                    setAdRevenueObj.put("event_id", getUUIDEventId());
                    setAdRevenueObj.put("revenue",revenue);
                    // The country code comes from the AppLovin SDK configuration of the
                    // application, not from the ad.
                    setAdRevenueObj.put("country_code", AppLovinSdk.getInstance(ToolsUtil.getApplication()).getConfiguration().getCountryCode());
                    setAdRevenueObj.put("network_name",networkName);
                    setAdRevenueObj.put("ad_unit_id",ad.getAdUnitId());
                    setAdRevenueObj.put("ad_format",ad.getFormat().toString());
                    setAdRevenueObj.put("placement",ad.getPlacement());
                    setAdRevenueObj.put("network_placement",networkPlacement);
                    setAdRevenueObj.put("device_ad_mediation_platform", "applovin_max_sdk");
                    PAGSdk.setAdRevenue(setAdRevenueObj);
                } catch (Exception e) {
                    Util_Loggers.LogE("Pangle setAdRevenue error = "+e.getMessage());
                }
            }
        }
        return ltvBean;
    }
}
