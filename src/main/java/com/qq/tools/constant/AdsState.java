/*
 * Shared string constants: lifecycle event names per ad format, keys for remote settings and
 * report parameters, and nested groups of ad type, channel and currency names. Only the values
 * matter at runtime. A constant can be renamed freely, but changing its string changes the key
 * that writers and readers must agree on. The values are case-sensitive, as in "sdk_isMixInter".
 */
package com.qq.tools.constant;

public class AdsState {

    public static final String INSTALL_STORE = "install_store";

    //事件id
    public static final String INIT_ADS = "INIT_ADS";
    public static final String INIT_FAIL = "INIT_FAIL";
    public static final String INIT_SUCCEED = "INIT_SUCCEED";

    /**
     * Name and value differ: SPLASH_SHOW is sent as "SPLASH_IMPRESSION", so search records by the
     * value, not the constant name.
     */
    public static final String SPLASH_SHOW = "SPLASH_IMPRESSION";
    public static final String SPLASH_CLICK = "SPLASH_CLICK";
    public static final String SPLASH_CLOSE = "SPLASH_CLOSE";
    public static final String SPLASH_REQUEST = "SPLASH_REQUEST";
    public static final String SPLASH_LOADED = "SPLASH_LOADED";
    public static final String SPLASH_FAILED = "SPLASH_FAILED";
    public static final String SPLASH_PLAY_ERROR = "SPLASH_PLAY_ERROR";

    /**
     * INTERSPAGE_* and INTERSTITIAL_* are separate value families; a filter on one prefix will not
     * match events sent under the other.
     */
    public static final String INTERSPAGE_PLAY_ERROR = "INTERSPAGE_PLAY_ERROR";
    public static final String INTERSPAGE_LOADED = "INTERSPAGE_LOADED";
    public static final String INTERSPAGE_CLICK = "INTERSPAGE_CLICK";
    public static final String INTERSPAGE_CLOSE = "INTERSPAGE_CLOSE";
    public static final String INTERSPAGE_OPEN = "INTERSPAGE_OPEN";
    public static final String INTERSPAGE_FAILED = "INTERSPAGE_FAILED";
    public static final String INTERSPAGE_SHOW = "INTERSPAGE_SHOW";

    public static final String INTERSTITIAL_PLAY_ERROR = "INTERSTITIAL_PLAY_ERROR";
    public static final String INTERSTITIAL_LOADED = "INTERSTITIAL_LOADED";
    public static final String INTERSTITIAL_CLICK = "INTERSTITIAL_CLICK";
    public static final String INTERSTITIAL_CLOSE = "INTERSTITIAL_CLOSE";
    public static final String INTERSTITIAL_OPEN = "INTERSTITIAL_OPEN";
    public static final String INTERSTITIAL_SHOW = "INTERSTITIAL_SHOW";
    public static final String INTERSTITIAL_FAILED = "INTERSTITIAL_FAILED";


    // 无效多余展示
    public static final String INVALID_USER_IMPRESSION = "INVALID_USER_IMPRESSION";
    /**
     * These are parameter keys, not event names. LOAD_COUNT's value is "times".
     */
    public static final String LOAD_TIME = "loadTime";
    public static final String LOAD_COUNT = "times";
    /**
     * 当前次数/加载时长
     */
    public static final String LOAD_STATE = "state";


    public static final String DEBUG_USER = "debug_user";

    /**
     * Unlike both interstitial families, the rewarded set has a REQUEST event. REWARD_COMPLETE has
     * no counterpart in any other format here.
     */
    public static final String REWARD_OPEN = "REWARD_OPEN";
    public static final String REWARD_CLICK = "REWARD_CLICK";
    public static final String REWARD_COMPLETE = "REWARD_COMPLETE";
    public static final String REWARD_CLOSE = "REWARD_CLOSE";
    public static final String REWARD_REQUEST = "REWARD_REQUEST";
    public static final String REWARD_LOADED = "REWARD_LOADED";
    public static final String REWARD_FAILED = "REWARD_FAILED";
    public static final String REWARD_SHOW = "REWARD_SHOW";
    public static final String REWARD_PLAY_ERROR = "REWARD_PLAY_ERROR";

    /**
     * Banner has no REQUEST, OPEN or SHOW constant; its impression event is BANNER_IMPRESSION
     * further down.
     */
    public static final String BANNER_LOADED = "BANNER_LOADED";
    public static final String BANNER_CLICK = "BANNER_CLICK";
    public static final String BANNER_CLOSE = "BANNER_CLOSE";
    public static final String BANNER_FAILED = "BANNER_FAILED";

    /**
     * Native uses NATIVE_PLAY_FAILED where the other formats use a *_PLAY_ERROR value.
     */
    public static final String NATIVE_CLICK = "NATIVE_CLICK";
    public static final String NATIVE_CLOSE = "NATIVE_CLOSE";
    public static final String NATIVE_REQUEST = "NATIVE_REQUEST";
    public static final String NATIVE_LOADED = "NATIVE_LOADED";
    public static final String NATIVE_FAILED = "NATIVE_FAILED";
    public static final String NATIVE_PLAY_FAILED = "NATIVE_PLAY_FAILED";

    public static final String BANNER_IMPRESSION = "BANNER_IMPRESSION";
    /**
     * Name and value differ: the native impression is sent as "NATIVE_OPEN", the same wording as
     * the *_OPEN events of other formats.
     */
    public static final String NATIVE_IMPRESSION = "NATIVE_OPEN";

    /**
     * FLAD_* has its own init-failure event, separate from INIT_FAIL above.
     */
    public static final String FLAD_INIT_FAILED = "FLAD_INIT_FAILED";
    public static final String FLAD_FAILED = "FLAD_FAILED";
    public static final String FLAD_REQUEST = "FLAD_REQUEST";
    public static final String FLAD_LOADED = "FLAD_LOADED";
    public static final String FLAD_OPEN = "FLAD_OPEN";
    public static final String FLAD_CLOSE = "FLAD_CLOSE";
    /**
     * The constant mentions IDFA but its value is "KKID"; all three values here are upper case.
     */
    public static final String THINKING_USER_IDFA = "KKID";
    public static final String THINKING_USER_OAID = "OAID";
    public static final String THINKING_USER_IMEI = "IMEI";

    public static final String IS_RECYCLE = "isRecycle";
    public static final String IS_LOCAL_CONFIG = "isLocalConfig";
    /**
     * Each value is the whole key, prefix included. The prefixes vary (sdk_cfg_, sdk_, rm_sdk_),
     * so copy values exactly.
     */
    public static final String SDK_AD_LOAD_TYPE = "sdk_cfg_ad_load_type";  //广告加载方式
    /**
     * The value reads "rm_sdk_axm_strategy", with letters in a different order from the constant
     * name; search by the value.
     */
    public static final String SDK_AMX_STRATEGY = "rm_sdk_axm_strategy"; //AMX广告加位策略
    public static final String SDK_MULTI_AGGREGATION_AND_FINE_GRAINED = "rm_sdk_multi_aggregation_and_fine_grained";  //多聚合细分
    public static final String SDK_ADMOB_SHOW_AVG_COUNT = "sdk_cfg_admob_avg_count"; //每小时出现AdMob的次数
    public static final String SDK_MAX_POLLING_TIMES = "sdk_max_polling_times"; //MAX的轮询次数
    public static final String SDK_ADS_NO_IMPRESSION_INTER_TIMEOUT = "sdk_cfg_no_impression_inter_timeout";//插屏无展示计时器时间
    public static final String SDK_ADS_NO_IMPRESSION_REWARD_TIMEOUT = "sdk_cfg_no_impression_reward_timeout"; //激励视频无展示计时器时间
    public static final String SDK_ADMOB_ISOPEN = "sdk_admob_isopen"; //AdMob开量步长
    public static final String SDK_ADMOB_BANNER_REFRESH_TIME = "sdk_cfg_admob_banner_refresh_time"; //AdMob Banner刷新频率
    public static final String SDK_ADMOB_PRELOAD = "sdk_admob_preload"; //AdMob预加载
    public static final String SDK_ADMOB_POLLING_TIMES = "sdk_admob_polling_times"; //各广告类型的AdMob轮询次数
    /**
     * Impression-count keys exist for banner, splash, inter and reward, but not for native.
     */
    public static final String BANNER_IM_TIMES = "banner_im_times";
    /**
     * The value is the generic "type"; only the constant name ties it to native ads.
     */
    public static final String NATIVE_TYPE = "type";
    public static final String SPLASH_IM_TIMES = "splash_im_times";
    public static final String INTER_IM_TIMES = "inter_im_times";
    public static final String REWARD_IM_TIMES = "reward_im_times";
    /**
     * The second A/B key is the first key's value with "_max" appended.
     */
    public static final String ADX_REQUEST_AB = "adx_request_ab";
    public static final String ADX_MAX_AB = "adx_request_ab_max";
    /**
     * One key is mixed case, "ImpressionData"; the other is upper case with an LTV prefix.
     */
    public static final String IMPRESSION_DATA = "ImpressionData";
    public static final String LTV_IMPRESSION_DATA = "LTV_IMPRESSION_DATA";//LTV打点
    public static final String USER_REWARD = "USER_REWARD";
    /**
     * Six kkad_*_show keys; interspage and inters each get their own.
     */
    public static final String KKAD_BANNER_SHOW = "kkad_banner_show";
    public static final String KKAD_INTERSPAGE_SHOW = "kkad_interspage_show";
    public static final String KKAD_INTERS_SHOW = "kkad_inters_show";
    public static final String KKAD_NATIVE_SHOW = "kkad_native_show";
    public static final String KKAD_REWARD_SHOW = "kkad_reward_show";
    public static final String KKAD_SPLASH_SHOW = "kkad_splash_show";
    public static final String GDPR_STATUS = "kk_gdpr_status";
    public static final String KK_CHANNEL_NAME = "kk_channel_name";
    /**
     * The value is "kk_packagename", with no separator between package and name.
     */
    public static final String KK_PACKAGE_NAME = "kk_packagename";
    public static final String KKAD_AD_TYPE = "ad_type";


    //广告类型 开关配置
    public static final String SDK_ADS_LIST = "sdk_cfg_ads_list";
    //插屏轮询次数
    public static final String SDK_INTER_LOOP_TIMES = "sdk_cfg_inter_loop_times";
    //请求间隔时间
    public static final String SDK_INTERVAL_REQTIME = "sdk_interval_reqtime";
    //轮询次数
    public static final String SDK_LOOP_POLL_TIMES = "sdk_cfg_loop_poll_times";
    //是否混合插屏
    public static final String SDK_ISMIXINTER = "sdk_isMixInter";
    //是否插屏广告和激励广告可重叠展示
    public static final String SDK_ISADOVERLAP_OPEN_REWARD = "sdk_isAdOverlapOpenReward";
    /**
     * Interstitial counterpart of the reward overlap key above; its value keeps the same mixed
     * case.
     */
    public static final String SDK_ISADOVERLAP_OPEN_INTER = "sdk_isAdOverlapOpenInter";
    //开启静音模式比例
    public static final String SDK_AB_SETMUTTED = "sdk_ab_setmuted";
    //混合插屏次数
    public static final String SDK_MIXINTER_RETRY_TIMES = "sdk_cfg_mixinter_retry_times";
    //混合插屏延迟时间
    public static final String SDK_MIXINTER_DELAY_TIME = "sdk_cfg_mixinter_delay_time";
    //日志配置
    public static final String SDK_ADS_REPORT = "sdk_ads_report";
    //拉取topon waterfall平滑延迟时间
    public static final String SDK_TOPON_DELAY_TIME = "sdk_cfg_delay_time";
    //插屏间隔时间
    public static final String SDK_TOPON_INTER_DELAY_TIME = "sdk_cfg_inter_delay_time";
    //低轮询次数
    public static final String SDK_LOW_LOOP_TIMES = "sdk_cfg_low_loop_times";
    //topon插屏/激励视频轮询时间
    public static final String SDK_LOOP_TIMES = "sdk_cfg_loop_times";


    //热启动展示开屏广告唤醒时间
    public static final String SDK_ADS_SPLASH_TIMEOUT = "splash_time_out";

    //手机是否低于配置内存值
    public static final String SDK_LOW_MEMORY = "sdk_cfg_low_memory";

    public static final String SDK_AD_ORDER = "sdk_ad_order";

    //AB测试topon轮询平滑次数
    public static final String SDK_AB_TMPOLL = "sdk_ab_tmpoll";
    //AB测试max 激励轮询平滑次数
    public static final String SDK_AB_MAX_REWARD_POLL = "sdk_ab_max_reward_poll";
    //AB测试max 插屏轮询平滑次数
    public static final String SDK_AB_MAX_INTER_POLL = "sdk_ab_max_inter_poll";

    public static final String SDK_AB_MIX_INTER = "sdk_ab_mix_inter";

    public static final String SDK_AB_ADMOB_BANNER_REFRESH = "sdk_ab_admob_banner_refresh";
    /**
     * Pairs with SDK_TOPON_DELAY_TIME and uses the same sdk_cfg_ prefix plus low_.
     */
    public static final String SDK_TOPON_LOW_DELAY_TIME = "sdk_cfg_low_delay_time";

    /**
     * AdMob keys: the request-order value uses the sdk_ prefix, while the tier-id value uses rm_.
     */
    public static final String SDK_ADMOB_RQ = "sdk_admob_rq";
    public static final String SDK_ADMOB_RV_TIER_IDS = "rm_admob_rv_tier_ids";


    public static final String SDK_TOPON_RANGES = "sdk_cfg_topon_ranges";


    /**
     * Generic report parameters. CHANNEL_NAME's value is just "channel", distinct from
     * KK_CHANNEL_NAME above.
     */
    public static final String CHANNEL_NAME = "channel";
    public static final String SUB_CHANNEL_NAME = "sub_channel";
    public static final String DURATION = "duration";

    public static final String ERROR_CODE = "errorCode";

    /**
     * Interface fields are implicitly public static final, so these nested groups act as
     * namespaces of strings. Interstitial is the short value "inter".
     */
    public interface AdType {
        String SPLASH = "splash";
        String BANNER = "banner";
        String NATIVE = "native";
        String INTER = "inter";
        String REWARD = "reward";
    }

    /**
     * topon, max and admob are exactly the values AdmobRqRequestOrderPolicy counts after trimming
     * and lower-casing. sigmob, gromore and tradplus are skipped there.
     */
    public interface ChannelType {
        String TOPON = "topon";
        String SIGMOB = "sigmob";
        String GROMORE = "gromore";
        String MAX = "max";
        String TRADPLUS = "tradplus";
        String ADMOB = "admob";
    }


    /**
     * ISO 4217 currency codes.
     */
    public interface Currency {
        String USD = "USD";
        String CNY = "CNY";
    }
}
