/*
 * Shared names for ad event reporting: event actions, pages, containers and types, plus the JSON
 * keys used in callbacks and reports. Subclasses also inherit per-instance ad state, namely type,
 * group, eCPM and a default code. AdNoImpressionTracker takes its event type and report keys such
 * as ad_name, ecpm, errorcode and msg from here.
 */
package com.qq.control.adsmanager;

import com.qq.tools.Util_Loggers;

/**
 * 填充基本参数 只提供 log方法
 */
public class AdParams {
    public interface AdInfoParams{
        String adLoadType ="load_type";
        String transIdInfo ="transid_info";
    }
    public interface EventAction {
        String TRIGGER = "trigger";//触发广告
        String REQUEST = "request";//请求广告
        String READY = "ready";
        String REWARDCPLETE = "rewardcplete";
        String RESULT = "result";//广告请求结果
        String INTER_INTERCEPT = "inter_intercept";
        String ERROR = "error";
        String IMPRESSION = "impression";//展示成功
        String ADRESULT = "adresult";
        String ADCLICK = "adclick";
        String ADCLOSE = "adclose";
        String ADSTART = "adstart";
        String IMUSERDATA = "imuserdata";
    }

    public interface EventPage {
        String AD = "ad";
    }

    public interface EventContainer {
        String CONTENT = "content";
    }

    /**
     * 事件类型，6种
     */
    public interface EventType {
        String AD_REQUEST = "ad_request";
        String AD_LOAD = "ad_load";
        String SHOW = "show";
        String CLICK = "click";
        String AD_EXCEPTION = "ad_exception";
        String TASK = "task";
    }
    /**
     * Keys for callback data; ECPM is also the key the no-impression report uses for eCPM.
     */
    public interface CallBackParams {
        String SCENES = "scenes";
        String AD_TYPE = "ad_type";
        String ADDURATION = "ad_duration";
        String ECPM = "ecpm";
        String ADTYPE = "adtype";
        String NETWORKNAME = "networkName";
        String INSTANCEID = "instanceID";
        String REVENUE = "ad_revenue";
    }

    /**
     * ERRORCODE and MSG carry the show-failure code and message in the no-impression report.
     */
    public interface ReportParams {
        String AD_NAME = "ad_name";
        String AD_TYPE = "ad_type";
        String DIFF = "diff";
        String CODE_SDK = "code_sdk";
        String CODE = "code";
        String DURATION = "duration";//加载广告耗时
        String ADDURATION = "ad_duration";//展示时长
        String ERRORCODE = "errorcode";
        String MSG = "msg";
        String POLL = "poll";//轮询
        String CHANNEL = "channel";//渠道

    }

    /**
     * Public mutable fields owned by each subclass instance; setAdType just overwrites AdType.
     */
    public String AdType = "";
    public int mGroup = 0;
    public double mECpm = -1;
    public int defaultCode =-9999;
    public void setAdType(String adType) {
        AdType = adType;
    }
    public void log(Object object){
        // Calls toString on the argument, so a null argument throws instead of logging.
        Util_Loggers.LogE(object.toString());
    }
}
