/*
 * Holds the string keys and values shared by the program's event reporting: top-level field names,
 * and nested groups of action names, ad-show counter names, argument keys and short provider tags.
 * It also has an enum of letter slots plus two state strings for A/B values. All of these are
 * compile-time constants with no state and no calls. Code that uses a constant gets its value
 * built in, so changing a value means rebuilding every class that refers to it.
 */
package com.qq.tools.constant;

/**
 * Because this is an interface, any class that implements it can use these names without
 * qualifying them. The nested interfaces and the enum are implicitly public and static.
 */
public interface CommonConstants {

    String action = "action";

    String params = "params";

    /**
     * The Java name mixes cases, but the stored value is all upper case. Lookups by string must
     * match the value exactly.
     */
    String FIRST_OPEN_APP_TIME_Property = "FIRST_OPEN_APP_TIME_PROPERTY";

    String THINK_EVENT_INSTALL_APP = "THINK_EVENT_INSTALL_APP";

    String THINK_FIRST_INSTALL_DATE = "THINK_FIRST_INSTALL_DATE";

    String e_type = "e_type";

    String CONVERSIONDATA_SUCCESS = "CONVERSIONDATA_SUCCESS";

    String ADS_TYPE = "adType";

    String ADS_APP_KEY = "ADS_APP_KEY";

    /**
     * The field name is camel case, while the value is the snake-case key "is_newsession".
     */
    String isNewSession = "is_newsession";

    String args = "args";

    String eventType = "event_type";

    String duration = "duration";

    String page = "page";

    String TOPON_ID = "topon_appid";

    String reason = "reason";

    String reason_new = "reason_new";

    String status = "status";

    String eventName = "event_name";

    /**
     * This group holds a single key.
     */
    interface CommEventContainer {
        String CONTENT = "content";
    }


    /**
     * The names LOACL_JSON and LOACL_IMG keep that spelling, but their values read "local_json"
     * and "local_img". Search by value when tracing where an action is used.
     */
    interface CommEventAction {
        String LOACL_JSON = "local_json";
        String LOACL_IMG = "local_img";
        String REQUEST_RESULT = "request_result";

        String MMKV_INITIALIZATION = "mmkv_initialization";

        String ADJUSTRESULT = "adjustresult";
        String AFRESULT = "afresult";

        /**
         * These INIT_ values are upper case, unlike most actions here. String comparison is
         * case-sensitive, so "init_adjust" would not match INIT_ADJUST.
         */
        String INIT_ADJUST = "INIT_ADJUST";

        String INIT_ADJUST_RESULT = "INIT_ADJUST_RESULT";

        String INIT_AF = "INIT_AF";

        String INIT_AF_RESULT = "INIT_AF_RESULT";

        String AFSTART = "afstart";

        String AF_ID_RESULT = "af_id_result";

        String GROWTHBOOK = "growthbook";

        String ABTEST = "abtest";

        String IAP = "iap";

        /**
         * This has the same value as Args.result. Both equal "result", so equals() cannot tell
         * them apart.
         */
        String RESULT="result";
    }



    /**
     * The names end in SHOW_COUNT, but the values end in "_show". Code keyed on the value never
     * sees the word "count".
     */
    interface Ads{
        String BANNER_SHOW_COUNT="ad_banner_show";
        String NATIVE_SHOW_COUNT="ad_native_show";
        String INTER_SHOW_COUNT="ad_inters_show";
        String INTERSPAGE_SHOW_COUNT="ad_interspage_show";
        String REWARD_SHOW_COUNT="ad_reward_show";
        String SPLASH_SHOW_COUNT="ad_splash_show";
    }

    /**
     * These mirror Ads with a "kk" prefix, but the spellings differ. KK_INTERPAGE_SHOW is
     * "kkad_interpage_show" while Ads.INTERSPAGE_SHOW_COUNT is "ad_interspage_show". Prepending
     * "kk" to an Ads value does not give the SdkAds value.
     */
    interface SdkAds{
        String KK_BANNER_SHOW="kkad_banner_show";
        String KK_NATIVE_SHOW="kkad_native_show";
        String KK_INTERS_SHOW="kkad_inters_show";
        String KK_INTERPAGE_SHOW="kkad_interpage_show";
        String KK_REWARD_SHOW="kkad_reward_show";
        String KK_SPLASH_SHOW="kkad_splash_show";
    }

    /**
     * Argument keys often differ from their field names. Refer to them by constant rather than
     * rebuilding a key from the name.
     */
    interface Args {
        String AdjustId = "adjust_id";
        String AFId = "af_id";
        String sessionId = "session_id";
        String result = "result";
        String msg = "msg";
        String code = "code";
        String api_code = "api_code";
        String api_msg = "api_msg";
        String AttributionType = "attribution_type";
        String AttributionId = "attribution_id";
        String attrTracker = "attr_tracker";
        String attrNetwork = "attr_network";
        String attrCampaign = "attr_campaign";
        String attrAdgroup = "attr_adgroup";
        String attrCreative = "attr_creative";
        String sessionStep = "session_step";
        String distinctId = "distinct_id";
        String originalUserId = "original_user_id";
        String userId = "user_id";
        /**
         * This key has no underscore ("installtype"), while installTime below is
         * "tb_install_time".
         */
        String installType = "installtype";
        String installTime = "tb_install_time";
        String sdkSource = "sdk_source";
        String adId = "adid";
        String oaid = "oaid";
        String gpsAdId = "gps_adid";
        String eventCode = "event_code";
        String time = "time";
        String appId = "appid";
        String appName = "app_name";
        /**
         * The value carries a "tb" prefix ("tbsdk_version") that the field name lacks.
         */
        String sdk_version = "tbsdk_version";
        String os = "os";
        String deviceId = "device_id";
        String deviceModel = "device_model";
        String model = "model";
        String manufacturer = "manufacturer";

        String carrier = "carrier";

        String networkType = "network_type";
        String languageCode = "language_code";
        String languageName = "language_name";
        String appVersion = "app_version";
        String osVersion = "os_version";
        String caid = "caid";
        /**
         * The value is just "package", not "package_name".
         */
        String packageName = "package";
        String battery = "battery";
        String isPowersave = "is_powersave";
        String memory = "memory";
        String diskSpace = "disk_space";
        String tMemory = "t_memory";
        String tdiskSpace = "tdisk_space";
        String cpuType = "cpu_type";
        String cpu64bits = "cpu_64bits";
        String cpuCount = "cpu_count";
        String imei = "imei";
        String screenScale = "screen_scale";
        String screenWidth = "screen_width";
        String screenHeight = "screen_height";
        String manufacturer_1 = "manufacturer_1";
        String memory_1 = "memory_1";
        String tMemory_1 = "t_memory_1";
        String install_source = "install_source";
        String af_code = "af_code";
        String af_msg = "af_msg";
        String useragent = "useragent";
        String zoneOffset = "zone_offset";
        String installCount = "install_count";
        String api_types = "api_types";
        String api_type = "api_type";

        /**
         * errorcode and error_code are two distinct keys. A value stored under one is not found
         * under the other.
         */
        String errorcode = "errorcode";

        String ip = "ip";

        String error_code = "error_code";

        /**
         * The field name says install time, but the key is "install_timestamp", which differs from
         * installTime's "tb_install_time".
         */
        String attInstallTime = "install_timestamp";

        String isAdLocalTime = "is_adlocaltime";

        String eventTimestamp = "event_timestamp";

        String serverTimestamp = "server_timestamp";

        String reYunId="ry_id";

        String country_code="country_code";

        String  ab_platform = "ab_platform";

        String code_sdk = "code_sdk";


    }

    /**
     * These are short lower-case tags. AF is "af" and matches the start of Args.AFId's value
     * "af_id", but it is a separate constant.
     */
    interface Enumeration{
        String AF = "af";
        String Adjust = "adjust";
        String ReYun="reyun";
        String TT="tt";

        String DK="dk";

    }

    /**
     * The ordinals run from a = 0 to z = 25, then noset = 26 and noinit = 27. The constant names
     * noset and noinit equal the strings in ABStates, so ABNums.valueOf(ABStates.noset) returns
     * ABNums.noset.
     */
    enum ABNums{
        a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p,q,r,s,t,u,v,w,x,y,z,noset,noinit
    }

    /**
     * Keep these values identical to the enum constant names above. Otherwise valueOf with them
     * throws IllegalArgumentException.
     */
    interface ABStates{
        String noset = "noset";
        String noinit = "noinit";
    }
}
