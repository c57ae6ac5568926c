/*
 * Connects the host ad framework to the TopOn mediation SDK. initAds reads the app id and key,
 * then starts ATSDK on a worker thread; it reports success through the stored InitResult and then
 * applies an optional mute setting. Static helpers turn a TopOn ATAdInfo into an LtvBean for
 * revenue reporting, forward revenue JSON to Pangle when a config flag allows it, and pull a bid
 * price out by reflection. The constructor fills the static toponNetworkLink table, which maps
 * substrings of reported network names to canonical names; identifyAdInstanceId branches on those
 * canonical names to pick a credential key.
 */
package com.qq.ads.topon;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinSdk;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;
import com.qq.ads.InitAdsImpl;
import com.qq.control.Interface.IInitAd;
import com.qq.control.Interface.InitResult;
import com.qq.control.QQSDKAds;
import com.qq.tools.Util_Loggers;
import com.qq.tools.constant.CommonConstants;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.qq.tools.savedata.Util_CommPrefers;
import com.brilano.sdk.core.api.ATAdInfo;
import com.brilano.sdk.core.api.ATSDK;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ToponInitAdsImpl implements IInitAd {

    public static ToponInitAdsImpl instance;
    /**
     * Lazily creates the shared instance on the first call and returns that same object
     * afterwards; constructing it also fills the static network table.
     */
    public static ToponInitAdsImpl instance(){
        if(instance == null){
            instance = new ToponInitAdsImpl();
        }
        return instance;
    }

    /**
     * Keys are lowercase fragments searched for inside reported network names, and values are the
     * canonical names that identifyAdInstanceId tests for. Several aliases share one value, for
     * example "liftoff", "monetize" and "vungle" all become "vungle". Every construction puts the
     * same pairs again into the static map, so repeated instances leave it unchanged.
     */
    public ToponInitAdsImpl() {
        toponNetworkLink.put("admob", "admob");
        toponNetworkLink.put("pangle", "pangle");
        toponNetworkLink.put("applovin", "applovin");
        toponNetworkLink.put("exchange", "fybermediation");
        toponNetworkLink.put("fyber", "fybermediation");
        toponNetworkLink.put("ironsource", "ironsourcerewarded");
        toponNetworkLink.put("liftoff", "vungle");
        toponNetworkLink.put("monetize", "vungle");
        toponNetworkLink.put("vungle", "vungle");
        toponNetworkLink.put("meta", "facebookmediation");
        toponNetworkLink.put("facebook", "facebookmediation");
        toponNetworkLink.put("mintegral", "mintegral");
        toponNetworkLink.put("unity", "unity");
        toponNetworkLink.put("inmobi", "inmobi");
        toponNetworkLink.put("moloco", "moloco");
        toponNetworkLink.put("smaato", "smaato");
        toponNetworkLink.put("chartboost", "chartboost");
    }
    /**
     * Static but filled only in the constructor, so identifyAdNetwork sees an empty table until
     * some instance has been built, and then returns the lowercased input unchanged.
     */
    private static Map<String, String> toponNetworkLink= new HashMap<>();

    /**
     * Held and exposed through the setter and getter for other code; the methods in this class
     * never invoke it.
     */
    public AdRevenueListener mAdRevenueListener;
    public void setAdRevenueListener(AdRevenueListener mAdRevenueListener) {
        this.mAdRevenueListener = mAdRevenueListener;
    }

    public AdRevenueListener getAdRevenueListener() {
        return mAdRevenueListener;
    }

    /**
     * No-op: the map passed in is ignored, so the app id used at init comes only from the
     * topon_appid preference.
     */
    @Override
    public void setADNAppId(Map<String, String> appIdMap) {

    }

    /**
     * The key comes from the TopOn ad list config and the app id from saved preferences. An empty
     * app id logs and returns without calling the InitResult, so callers get neither success nor
     * failure in that case.
     */
    @Override
    public void initAds(Activity activity,String platprice) {
        String toponToken = InitAdsImpl.getToponAdlist().getAppKey();
        String toponAppId = Util_CommPrefers.getStringByKey("topon_appid");

        Util_Loggers.LogE("TOPON APPID ==="+toponAppId);

        if (TextUtils.isEmpty(toponAppId)) {
            Util_Loggers.LogE("TOPON APPID cannot be empty");
            return;
        }

        initToponSdk(activity,toponAppId,toponToken);

    }

    /**
     * ATSDK.init runs off the calling thread, which then waits a fixed 2000 ms before it reports
     * success. It does not check whether init actually finished. initSuccess and setMuted are
     * therefore called on this worker thread, not the UI thread. If the thread is interrupted
     * during the sleep, both are skipped and only a log line is written.
     */
    private void initToponSdk(Activity activity,String MappId,String toponToken) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //初始化
                ATSDK.init(activity, MappId, toponToken);
                try {
                    Thread.sleep(2000);
                    Util_Loggers.LogE("TopOn aggregation initialized successfully");
                    if(mInitResult!=null){
                        mInitResult.initSuccess();
                    }
                    setMuted(activity);
                } catch (InterruptedException e) {
                    Util_Loggers.LogE("InterruptedException"+e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Mutes only when the "sdk_ab_setmuted" A/B value is b; the default passed is a, so an unset
     * flag leaves sound as it is. When it is b, both AppLovin settings and Inneractive video are
     * muted.
     */
    private void setMuted(Activity activity){
        if(QQSDKAds.instance().getAdsAB("sdk_ab_setmuted",CommonConstants.ABNums.a) == CommonConstants.ABNums.b){
            AppLovinSdk.getInstance(activity.getApplicationContext()).getSettings().setMuted(true);
            //Settings会影响AppLovin&NetWork所有广告
            InneractiveAdManager.setMuteVideo(true);
        }
    }

    /**
     * Must be set through setInitResult before initAds runs its background thread; if it is still
     * null when the sleep ends, no success callback is sent.
     */
    private InitResult mInitResult;


    @Override
    public void setInitResult(InitResult initResult) {
        mInitResult =initResult;
    }

    /**
     * Builds a revenue record tagged "topon" and "USD". A null adinfo returns the bean with only
     * those constructor values. The network name and ad unit start from ATAdInfo and may be
     * overridden when the ext map carries a Google ResponseInfo. In that case the loaded adapter's
     * instance name is mapped through identifyAdNetwork, and its credentials bundle is turned into
     * an instance id by identifyAdInstanceId.
     */
    public static LtvBean onAssembleData(ATAdInfo adinfo , String adType, String scene){
        LtvBean adBean=new LtvBean("topon", adType,"USD");
        if(adinfo!=null){
            String currentAdNetwork =  adinfo.getNetworkName();
            if (TextUtils.isEmpty(currentAdNetwork)) {
                currentAdNetwork = "";
            } else {
                currentAdNetwork = currentAdNetwork.toLowerCase(Locale.ROOT);
            }
            adBean.setAdUnitId(adinfo.getNetworkPlacementId());
            // The ext map can supply "network_name", kept as extraNetwork, and "response_info".
            // Either key may be absent, and a null network_name value is treated as an empty
            // string.
            Map<String, Object> subset = adinfo.getExtInfoMap();

            String extraNetwork = "";
            if (subset != null) {

                Object object_network_name = "";
                if (subset.containsKey("network_name")) {
                    object_network_name = subset.get("network_name");
                    if (object_network_name == null) {
                        object_network_name = "";
                    }
                }
                extraNetwork = object_network_name.toString();

                if (subset.containsKey("response_info")) {
                    Object responseInfoObj = subset.get("response_info");

                    ResponseInfo responseInfo = null;
                    // Only a com.google.android.gms ResponseInfo is used; any other object type is
                    // treated like a missing one and only logged.
                    if (responseInfoObj instanceof ResponseInfo) {
                        responseInfo = (ResponseInfo) responseInfoObj;
                    }
                    if (responseInfo == null) {
                        Util_Loggers.LogE("responseInfoObj = null, not processing " );
                    }else {
                        AdapterResponseInfo loadedAdapterMapMap = responseInfo.getLoadedAdapterResponseInfo();
                        Util_Loggers.LogE("loadedAdapterMapMap = " + loadedAdapterMapMap);

                        if (loadedAdapterMapMap != null) {
                            String adNetworkObj = loadedAdapterMapMap.getAdSourceInstanceName();
                            Bundle adNetworkConnectionReportBundle = loadedAdapterMapMap.getCredentials();

                            currentAdNetwork = identifyAdNetwork(adNetworkObj);

                            String placementId = adinfo.getPlacementId();
                            String instanceId = identifyAdInstanceId(adType, currentAdNetwork, placementId, adNetworkConnectionReportBundle);

                            adBean.setAdUnitId(instanceId);
                        }
                    }
                }
            }

            // MAX and ironSource mediation report themselves; prefer the underlying network name when present
            boolean isMax = currentAdNetwork.startsWith("max") || currentAdNetwork.equals("ironsource mediation");
            // Example: currentAdNetwork "max" with extraNetwork "Pangle" reports
            // identifyAdNetwork("Pangle"), which is "pangle". With an empty extraNetwork, the
            // mediation name itself is mapped instead.
            adBean.setNetworkName(identifyAdNetwork(isMax && !TextUtils.isEmpty(extraNetwork) ? extraNetwork : currentAdNetwork));
            adBean.setPolymericNetwork("topon");
            adBean.setPlacementId(adinfo.getPlacementId());

            // eCPM is per thousand impressions, so one impression's revenue is ecpm/1000; an eCPM
            // of 2.5 gives 0.0025. The same eCPM value is stored in both the ecpm and DkECpm
            // fields.
            double ecpm = adinfo.getEcpm();
            adBean.setRevenue(ecpm/1000);
            // An empty or null scene leaves the bean's scene at whatever LtvBean defaults to.
            if(!TextUtils.isEmpty(scene)){
                adBean.setScene(scene);
            }

            adBean.setEcpm(ecpm);
            adBean.setDkECpm(ecpm);
            adBean.setAbFlag(String.valueOf(adinfo.getABTestId()));
        }

        return adBean;
    }

    /**
     * Returns the text between single quotes after "adNetwork:" with optional spaces, so
     * "adNetwork: 'abc'" gives "abc". It returns null when no such pattern is found.
     */
    private static String extractAdNetwork(String input) {
        Pattern pattern = Pattern.compile("adNetwork:\\s*'([^']*)'"); // 正则表达式
        Matcher matcher = pattern.matcher(input);

        if (matcher.find()) { // 找到匹配的情况
            return matcher.group(1); // 返回第一个捕获组，即 <adNetwork> 部分
        } else {
            return null; // 如果没有找到，返回null
        }
    }

    private static String getUUIDEventId() {
        UUID uuid = UUID.randomUUID();
        if (uuid == null) {
            return "";
        }
        return uuid.toString();
    }

    /**
     * Runs only when the Pangle IAA config flag is on. Each call sends a fresh random event id, so
     * the same impression reported twice becomes two events. If a put throws JSONException, the
     * exception is swallowed and the partly filled object is still passed to PAGSdk.setAdRevenue.
     */
    public static void getAdRevenueJson(ATAdInfo adapterResponseInfo) {
        if (adapterResponseInfo == null) {
            return;
        }
        if (ConfigurationList.getJsonRootBean().getAds().isPangleIaaEnable()) {

            JSONObject baseJson = new JSONObject();

            try {
                baseJson.put("event_id", getUUIDEventId());
                baseJson.put("device_ad_mediation_platform","topon_sdk");
                // Like onAssembleData, this divides eCPM by 1000 to get the revenue of one
                // impression.
                baseJson.put("value", adapterResponseInfo.getEcpm()/1000);
                baseJson.put("currency",adapterResponseInfo.getCurrency());
                baseJson.put("location_country",adapterResponseInfo.getCountry());
                baseJson.put("ad_revenue_network",adapterResponseInfo.getNetworkName());
                JSONObject ad_revenue_payload = new JSONObject();
                ad_revenue_payload.put("adunit_format",adapterResponseInfo.getFormat());
                ad_revenue_payload.put("precision",adapterResponseInfo.getEcpmPrecision());
                baseJson.put("ad_revenue_payload",ad_revenue_payload);
            } catch (JSONException e) {
            }

            PAGSdk.setAdRevenue(baseJson);

        }
    }

    /**
     * Lowercases the key, then replaces it with the value of the first table key it contains. For
     * example, "Liftoff Monetize" becomes "liftoff monetize" and then "vungle". When several keys
     * with different values match, the winner depends on HashMap iteration order. A name with no
     * match is returned lowercased, and null or empty input gives "".
     */
    public static String identifyAdNetwork(String networkKey) {
        if (TextUtils.isEmpty(networkKey)) {
            return "";
        }

        networkKey = networkKey.toLowerCase(Locale.ROOT);

        for (Map.Entry<String, String> entry : toponNetworkLink.entrySet()) {
            if (networkKey.contains(entry.getKey())) {
                networkKey = entry.getValue();
                break;
            }
        }
        return networkKey;
    }

    /**
     * Picks the credential key by testing the canonical network name with contains, in the order
     * written. An empty network returns the placement id unchanged. A network with no branch, such
     * as moloco or smaato, and any branch that yields an empty value, falls back to the whole
     * bundle serialised as JSON.
     */
    public static String identifyAdInstanceId(String adFormat, String adNetwork, String placementId, Bundle extraBundle) {
        if (TextUtils.isEmpty(adNetwork)) {
            return placementId;
        }

        String ad_instance_id = "";
        if (adNetwork.contains("admob")) {
            if (extraBundle != null) {
                // For AdMob, backslashes are removed from the pubid and only the first two
                // slash-separated parts are kept. For example, "a\/b/c" becomes "a/b/c" and then
                // "a/b". A missing pubid falls back to the placement id.
                ad_instance_id = extraBundle.getString("pubid");
            }
            if (!TextUtils.isEmpty(ad_instance_id)) {
                try {
                    ad_instance_id = ad_instance_id.replace("\\", "");
                    String[] split = ad_instance_id.split("/");
                    if (split.length >= 2) {
                        ad_instance_id = split[0] + "/" + split[1];
                    }
                } catch (Exception e) {
                    Util_Loggers.LogE( "exception");
                }
            } else {
                ad_instance_id = placementId;
            }
        }else if (adNetwork.contains("pangle")) {
            ad_instance_id = extraBundle.getString("placementid");
        } else if (adNetwork.contains("applovin")) {
            // AppLovin banners report their zone_id; every other AppLovin format gets the fixed
            // text "applovin bidding" instead of a bundle value.
            if (adFormat.equals("banner")) {
                ad_instance_id = extraBundle.getString("zone_id");
            } else {
                ad_instance_id = "applovin bidding";
            }
        } else if (adNetwork.contains("fybermediation")) {
            ad_instance_id = extraBundle.getString("spotId");
        } else if (adNetwork.contains("ironsourcerewarded")) {
            ad_instance_id = extraBundle.getString("instanceId");
        } else if (adNetwork.contains("vungle")) {
            ad_instance_id = extraBundle.getString("placementID");
        } else if (adNetwork.contains("facebookmediation")) {
            ad_instance_id = extraBundle.getString("placement_id");
        } else if (adNetwork.contains("mintegral")) {
            ad_instance_id = extraBundle.getString("placement_id");
        } else if (adNetwork.contains("unity")) {
            ad_instance_id = extraBundle.getString("zoneId");
        } else if (adNetwork.contains("chartboost")) {
            ad_instance_id = extraBundle.getString("adLocation");
        } else if (adNetwork.contains("inmobi")) {
            ad_instance_id = extraBundle.getString("placementid");
        }

        if (TextUtils.isEmpty(ad_instance_id)) {
            ad_instance_id = bundleToJsonString(extraBundle);
        }
        return ad_instance_id;

    }

    /**
     * A null bundle yields "{}". A key whose value makes JSONObject.put throw is logged and left
     * out, and the remaining keys are still written.
     */
    public static String bundleToJsonString(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    json.put(key, bundle.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json.toString();
    }


    /**
     * Scans ATAdInfo's own fields for one whose generic type name contains "ATBaseAdAdapter". It
     * walks up that adapter's class chain to find an mTrackingInfo field, then tries every public
     * method returning JSONObject with the argument 1. The first result with a non-empty
     * "bidprice" decides the value. Methods whose parameters do not fit throw, and that exception
     * is ignored before the next method is tried. Any other failure returns 0.
     */
    public static double resolveRevenue(ATAdInfo adapterResponseInfo) {
        try {
            Field[] declaredFields = adapterResponseInfo.getClass().getDeclaredFields();
            double d = 0d;
            for (int i = 0; i < declaredFields.length; i = i + 1) {
                declaredFields[i].setAccessible(true);
                Object obj = declaredFields[i].get(adapterResponseInfo);
                if (declaredFields[i].getGenericType().toString().contains("ATBaseAdAdapter")) {
                    if (obj != null) {
                        Class<?> cls = obj.getClass();
                        Field declaredField = null;

                        // getDeclaredField sees only the exact class, so the loop climbs
                        // superclasses until the field is found or Object is reached.
                        while (declaredField == null && cls != null && cls != Object.class) {
                            try {
                                declaredField = cls.getDeclaredField("mTrackingInfo");
                            } catch (NoSuchFieldException ignored) {
                                cls = cls.getSuperclass();
                            }
                        }

                        if (declaredField != null) {
                            declaredField.setAccessible(true);
                            Object fybidprice = declaredField.get(obj);
                            Method[] method = fybidprice.getClass().getMethods();
                            for (int k = 0; k < method.length; k++) {
                                method[k].setAccessible(true);
                                Class<?> returnType = method[k].getReturnType();
                                if (returnType == JSONObject.class) {
                                    try {
                                        JSONObject hb = (JSONObject) method[k].invoke(fybidprice, 1);
                                        String bidPrice = hb.optString("bidprice");
                                        if (bidPrice != null && !bidPrice.isEmpty()) {

                                            try {
                                                // The bid price is per thousand impressions, so it
                                                // is divided by 1000. An unparsable string returns 0.
                                                d = Double.parseDouble(bidPrice)/1000;
                                                return d;
                                            } catch (NumberFormatException ignored) {
                                                return d;
                                            }
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return 0d;
        } catch (Exception ignored) {
            return 0d;
        }
    }

    /**
     * Prefers ATAdInfo's publisher revenue when it is positive; zero, negative or a thrown call
     * falls through to the reflective search. Unlike resolveRevenue, this search only invokes
     * methods taking exactly one int, so methods with other signatures are not called. An
     * unparsable bid price returns 0 at once instead of trying further methods.
     */
    public static double resolveRevenue1(ATAdInfo adapterResponseInfo) {
        // 1. 尝试从 ATAdInfo 直接获取收入（优先级最高）
        try {
            double directRevenue = adapterResponseInfo.getPublisherRevenue();
            if (directRevenue > 0) {
                return directRevenue;
            }
        } catch (Exception ignored) {}

        // 2. 原有反射逻辑（作为备选）
        try {
            Field[] declaredFields = adapterResponseInfo.getClass().getDeclaredFields();
            for (int i = 0; i < declaredFields.length; i = i + 1) {
                declaredFields[i].setAccessible(true);
                Object obj = declaredFields[i].get(adapterResponseInfo);
                if (declaredFields[i].getGenericType().toString().contains("ATBaseAdAdapter")) {
                    if (obj != null) {
                        Class<?> cls = obj.getClass();
                        Field declaredField = null;

                        while (declaredField == null && cls != null && cls != Object.class) {
                            try {
                                declaredField = cls.getDeclaredField("mTrackingInfo");
                            } catch (NoSuchFieldException ignored) {
                                cls = cls.getSuperclass();
                            }
                        }

                        if (declaredField != null) {
                            declaredField.setAccessible(true);
                            Object fybidprice = declaredField.get(obj);
                            Method[] method = fybidprice.getClass().getMethods();
                            for (Method mtd : method) {
                                mtd.setAccessible(true);
                                if (mtd.getReturnType() == JSONObject.class) {
                                    Class<?>[] parameterTypes = mtd.getParameterTypes();
                                    if (parameterTypes.length == 1 && parameterTypes[0] == int.class) {
                                        try {
                                            JSONObject hb = (JSONObject) mtd.invoke(fybidprice, 1);
                                            String bidPrice = hb.optString("bidprice");
                                            if (bidPrice != null && !bidPrice.isEmpty()) {
                                                try {
                                                    // A bidprice of "3.2" per thousand gives 0.0032 for
                                                    // one impression.
                                                    return Double.parseDouble(bidPrice)/1000;
                                                } catch (NumberFormatException ignored) {
                                                    return 0d;
                                                }
                                            }
                                        } catch (Exception ignored) {}
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return 0d;
        } catch (Exception ignored) {
            return 0d;
        }
    }

    /**
     * Single-method callback that receives an ATAdInfo; one instance is stored through
     * setAdRevenueListener.
     */
    public interface AdRevenueListener {
        void onAdRevenue(ATAdInfo adapterResponseInfo);
    }
}
