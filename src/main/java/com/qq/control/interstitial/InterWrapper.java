/*
 * Wraps an interstitial ad implementation created by reflection, forwarding load and show requests
 * to it and turning its callbacks into state, listener calls and analytics reports. init must
 * succeed first: if reflection fails, iInAd stays null, so loads are ignored and shows only return
 * a reason code. The inner listener records the ad's lifecycle in mCurrentInterStatus (1 not
 * requested, 2 requesting, 3 loaded, 4 load failed, 5 showing, 6 closed), along with timestamps
 * and the last bid. showInterstitial reads that state to explain why an ad was not ready. Reports
 * go through AdsManager.baseReport as one-element JSON array strings built by thinkingTaskArray or
 * thinkingTaskParams.
 */
package com.qq.control.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.control.Interface.IInAd;
import com.qq.control.Interface.IInterCreater;
import com.qq.control.Interface.InterAdListener;
import com.qq.control.Interface.InterManagerListener;
import com.qq.control.adsmanager.AdLastStatus;
import com.qq.control.adsmanager.AdParams;
import com.qq.control.adsmanager.AdsManager;
import com.qq.control.splash.SplashManager;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.ToolsUtil;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述: 插屏广告封装类
 */
public class InterWrapper extends AdParams implements IInterCreater {

    //获取插屏广告的invoke方法的类名
    private static final String INVOKE_CLASS_NAME = "com.qq.ads.interstitialad.InterImpl";
    //获取目标类
    private Class interImplClass = null;
    //广告接口
    private IInAd iInAd;
    //初始化广告状态
    private boolean mInitAdStates = false;
    /**
     * Ad unit id passed to the implementation's init; it is set only after reflection succeeds.
     */
    private String mIsAdId = "";
    //插屏广告发起请求的时间
    private long requestTime = 0;
    //插屏广告开始展示的时间
    private long openTime = 0;
    //插屏广告当前状态
    private int mCurrentInterStatus = 1;
    //判断插屏广告所处的状态
    private AdLastStatus mAdLastInterStatus = AdLastStatus.LAST_DEFAULT;
    //插屏出价
    private double adInMaxECpm = 0;
    //广告接口回调
    private InterAdListener mInterAdListener;
    /**
     * Show sequence number taken from AdsManager on each show attempt. The impression and
     * play-failure reports reuse it, so they carry the same index as the trigger report that
     * started them.
     */
    private int mLastShowIndex = 0;
    //是否自动加载广告
    private boolean mAdAutoLoaded = false;


    public InterWrapper(Activity activity, String adId, boolean adAutoLoaded) {
        init(activity, adId, adAutoLoaded);
    }

    /**
     * Holds the bid of the last loaded ad. The show and play-failure callbacks reset it to 0, so
     * it reads 0 until the next load callback.
     */
    public double getAdInMaxECpm() {
        return adInMaxECpm;
    }

    @Override
    public void setInterAdListener(InterAdListener interAdListener) {
        mInterAdListener = interAdListener;
    }

    /**
     * 广告初始化
     */
    @Override
    public void init(Activity activity, String adId, boolean adAutoLoaded) {
        // If the implementation class cannot be loaded or instantiated, the method returns before
        // any field is set, leaving iInAd null, mInitAdStates false and mAdAutoLoaded false.
        try {
            interImplClass = Class.forName(INVOKE_CLASS_NAME);
            iInAd = (IInAd) interImplClass.newInstance();
        } catch (Exception e) {
            log(" InterImpl reflection exception Exception = " + e.toString());
            return;
        }

        setAdType("inter");
        mIsAdId = adId;
        mInitAdStates = true;
        mAdAutoLoaded = adAutoLoaded;

        // Passing listener here works because instance field initializers, listener included, run
        // before the constructor body that calls init.
        iInAd.init(mIsAdId, mAdAutoLoaded, 1);
        iInAd.setIsManagerListener(listener);
    }

    /**
     * 请求插屏广告
     */
    @Override
    public void loadInterstitial(Activity activity) {
        // Does nothing when init failed.
        if (iInAd != null) {
            iInAd.loadIs(activity);
        }
    }

    /**
     * 展示插屏广告前对广告的预加载状态进行判断，允许展示则调用插屏展示
     *
     * @return 1 表示已展示，否则为未就绪的原因码
     */
    @Override
    public int showInterstitial(Activity activity, String location) {
        log("Interstitial ad triggered...");

        // A new show index is drawn on every attempt, ready or not. The trigger report uses
        // defaultCode, so thinkingTaskParams leaves out the code field. The ready report carries
        // code 1 on success, or on failure the same reason this method returns.
        mLastShowIndex = AdsManager.nextInterShowIndex();
        //Put out the report of the front-end call preparation
        AdsManager.instance().baseReport("task", "trigger", true, thinkingTaskParams("", defaultCode, location, mLastShowIndex));
        //广告已就绪则直接展示
        if (iInAd != null && iInAd.hasIs()) {
            AdsManager.instance().baseReport("task", "ready", true, thinkingTaskParams("", 1, location, mLastShowIndex));
            iInAd.showIs(activity, location);
            return 1;
        }
        //判断各个状态码，上报失败的保存的原因
        int reason;
        // In state 1, auto mode gives 3201, an initialized manual wrapper gives 3202, and a failed
        // init gives 3203. For example, after a failed reflection mAdAutoLoaded and mInitAdStates
        // are both still false, so the result is 3203.
        switch (mCurrentInterStatus) {
            /*未请求状态：请求完成后，跟当前的mAdAutoLoaded进行一些判断*/
            case 1:
                if (mAdAutoLoaded) {
                    log("In auto mode, aggregation not completed initialization");
                    reason = 3201;
                } else {
                    if (mInitAdStates) {
                        log("In non-auto mode, interstitial did not call manual request");
                        reason = 3202;
                    } else {
                        log("In non-auto mode, aggregation not completed initialization");
                        reason = 3203;
                    }
                }
                break;

            /*interstitialAdRequest: Now requesting ads*/
            case 2:
                // A request in flight with no earlier load result gives 3210. One that follows an
                // earlier load or load failure gives 3213.
                if (mAdLastInterStatus == AdLastStatus.LAST_DEFAULT) {
                    log("First interstitial ad requesting");
                    reason = 3210;
                } else {
                    reason = 3213;
                }
                break;

            /*interstitialAdLoaded: Ad Loaded*/
            case 3:
                // States 3, 4 and 5 start a fresh load in auto mode so a later attempt may find an
                // ad ready; the returned reason is the same either way.
                log("Aggregated ads loaded successfully, actual isReady is false");
                if (mAdAutoLoaded) {
                    loadInterstitial(activity);
                }
                reason = 3240;
                break;

            /*interstitialAdLoadFailed: load ads failed*/
            case 4:
                log("Aggregated ads just failed to load, status requested ads before has interface called too early");
                if (mAdAutoLoaded) {
                    loadInterstitial(activity);
                }
                reason = 3250;
                break;

            /*interstitialAdOpened: ad has been opened*/
            case 5:
                log("Interstitial ad is playing");
                if (mAdAutoLoaded) {
                    loadInterstitial(activity);
                }
                reason = 3220;
                break;


            /*interstitialAdClosed: Ad Closed*/
            case 6:
                // After a close, auto mode returns 3230 and manual mode 3231. Any state outside 1
                // to 6 falls to the default and returns 3290.
                if (mAdAutoLoaded) {
                    log("Request too frequent, interstitial ad interval less than delay time");
                    reason = 3230;
                } else {
                    log("In non-auto request ad mode, interstitial did not request next ad");
                    reason = 3231;
                }
                break;

            default:
                reason = 3290;
                break;
        }
        AdsManager.instance().baseReport("task", "ready", false, thinkingTaskParams("", reason, location, mLastShowIndex));
        return reason;
    }

    /**
     * 插屏广告是否已加载
     *
     * @return true loadSuccess
     */
    @Override
    public boolean getInterLoadStates() {
        // Readiness comes straight from the implementation, not from mCurrentInterStatus, which
        // can read loaded while hasIs is false (reason 3240).
        if (iInAd != null) {
            return iInAd.hasIs();
        }
        return false;
    }

    @Override
    public double getEcpm() {
        // Returns 0 when init failed.
        if (iInAd != null) {
            return iInAd.getEcpm();
        }
        return 0;
    }

    @Override
    public int getCurrentInterStatus() {
        return mCurrentInterStatus;
    }

    /**
     * Single callback object handed to the implementation in init. Each callback updates state
     * where it applies, then notifies mInterAdListener when one is set, then AdsCallbackCenter,
     * then sends a report.
     */
    InterManagerListener listener = new InterManagerListener() {
        //On interstitial ads request callback
        @Override
        public void onInterstitialRequest(String adType, LtvBean ltvBean) {
            // Start time for the duration reported by the load result and by play failures.
            requestTime = ToolsUtil.getElapsedRealtime();
            log("onInterstitialRequest");
            mCurrentInterStatus = 2;
            AdsManager.instance().baseReport("task", "request", true, thinkingTaskArray(ltvBean, "", "", adType, 0, -1));
        }

        //On an interstitial ad loaded callback
        @Override
        public void onInterstitialLoaded(LtvBean ltvBean, String adType) {
            // Milliseconds since the last request; thinkingTaskArray reports it in seconds.
            long durationTime = ToolsUtil.getElapsedRealtime() - requestTime;
            log("onInterstitialLoaded");
            adInMaxECpm = ltvBean.getEcpm();
            mCurrentInterStatus = 3;
            // Marks that a load has finished, so a later request still in flight gives reason 3213
            // instead of 3210.
            mAdLastInterStatus = AdLastStatus.LAST_LOADED;
            //广告接口回调
            if (mInterAdListener != null) {
                mInterAdListener.onAdLoad(ltvBean);
            }
            //Ad Load Status Callback
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_LOADED");
            AdsManager.instance().baseReport("task", "result", true, thinkingTaskArray(ltvBean, "", "", adType, durationTime, -1));

        }

        //When an interstitial ad failed to load callback
        @Override
        public void onInterstitialLoadedFailed(LtvBean ltvBean, int errorCode, String errorMsg, String errorData, String adType) {
            long durationTime = ToolsUtil.getElapsedRealtime() - requestTime;
            log("onInterstitialLoadedFailed " + errorCode + errorMsg);
            mCurrentInterStatus = 4;
            // A load failure also counts as a finished load for the 3210/3213 choice.
            mAdLastInterStatus = AdLastStatus.LAST_NO_FILL;

            if (mInterAdListener != null) {
                mInterAdListener.onLoadFailed(errorCode + errorMsg);
            }
            //On occasion of advertising loaded failed
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_FAILED");
            AdsManager.instance().baseReport("task", "result", false, thinkingTaskArray(ltvBean, String.valueOf(errorCode), errorMsg, adType, durationTime, -1));

        }

        //On an interstitial ad show callback.
        @Override
        public void onInterstitialShow(LtvBean ltvBean, String adType) {
            log("onInterstitialShow");
            // Start time for the on-screen duration reported on close.
            openTime = ToolsUtil.getElapsedRealtime();
            mCurrentInterStatus = 5;
            //广告接口回调
            if (mInterAdListener != null) {
                mInterAdListener.onImpression();
            }
            // The shown ad's bid no longer applies, so getAdInMaxECpm reads 0 until the next load.
            adInMaxECpm = 0;
            //Ad Play Status Callback
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_OPEN");

            //ads show
            AdsManager.instance().baseReport("show", "impression", true, thinkingTaskArray(ltvBean, "", "", adType, 0, mLastShowIndex));
        }

        //The callback function was executed when the interstitial ad was executed incorrectly
        @Override
        public void onInterstitialPlayFailed(LtvBean ltvBean, int errorCode, String errorMsg, String errorData, String adType) {
            // A play failure leaves mCurrentInterStatus unchanged and measures its duration from
            // the last request, not from openTime.
            long durationTime = ToolsUtil.getElapsedRealtime() - requestTime;
            String playFailMsg = " code = " + errorCode + " msg = " + errorMsg;
            log("onInterstitialPlayFailed" + playFailMsg);
            if (mInterAdListener != null) {
                mInterAdListener.onPlayFailed(playFailMsg);
            }
            adInMaxECpm = 0;
            //Ad Play Error Status Callback
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_PLAY_ERROR");
            AdsManager.instance().baseReport("task", "error", false, thinkingTaskArray(ltvBean, String.valueOf(errorCode), errorMsg, adType, durationTime, mLastShowIndex));
        }

        //On the interface callback in interstitial ad is clicked
        @Override
        public void onInterstitialClick(LtvBean ltvBean, String adType) {
            // The click report is built by thinkingTaskParams, with adType in the scenes field and
            // no show index.
            log("onInterstitialClick");
            //Ad Callback
            if (mInterAdListener != null) {
                mInterAdListener.onClick();
            }
            //Ad Clicked Status Callback
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_CLICK");
            //Interstitial Click Behaviour
            AdsManager.instance().baseReport("click", "adclick", true, thinkingTaskParams("", defaultCode, adType, -1));
        }

        //Callback on interstitial ad to ad closed
        @Override
        public void onInterstitialClose(LtvBean ltvBean, String adType) {
            log("onInterstitialClose");

            // Time the ad was on screen, measured from the show callback.
            long durationTime = ToolsUtil.getElapsedRealtime() - openTime;
            //Ad close status
            mCurrentInterStatus = 6;
            if (mInterAdListener != null) {
                mInterAdListener.onClose();
            }
            SplashManager.getInstance().resetLastAdTime();
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_CLOSE");
            AdsManager.instance().baseReport("task", "adclose", true, thinkingTaskArray(ltvBean, "", "", adType, durationTime, -1));
        }

        //Incoming data when you interact to get data a callback.
        @Override
        public void onAdUserLtv(LtvBean ltvBean) {
            log("onAdUserLtv");
            // LTV data only goes on to AdsManager; no state here changes.
            AdsManager.instance().onUserLtvEvent(ltvBean);
        }
    };

    /**
     * 插屏广告，获取数据并组装成上报参数
     */
    private String thinkingTaskArray(LtvBean ltvBean, String errorCode, String msg, String location, long duration, int showIndex) {
        // Builds a one-element JSON array, leaving out empty strings, a zero duration and a
        // negative showIndex. The callbacks pass adType as location, so scenes holds the ad type.
        String jsonArray;
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            object.put("ad_type", AdType);
            if (!TextUtils.isEmpty(errorCode)) {
                object.put("errorcode", errorCode);
            }
            if (!TextUtils.isEmpty(msg)) {
                object.put("msg", msg);
            }
            if (0 != duration) {
                // Converts milliseconds to seconds, so for example 2500 becomes 2.5.
                object.put("duration", duration / 1000.00f);
            }
            if (!TextUtils.isEmpty(location)) {
                object.put("scenes", location);
            }
            // ltvBean and its mediation type must be non-null. Any exception inside the try skips
            // array.put, and the method then returns the empty array "[]".
            if (!TextUtils.isEmpty(ltvBean.getNetworkName())) {
                object.put("ad_network_name", ltvBean.getNetworkName());
            }
            if (!TextUtils.isEmpty(ltvBean.getPolymericNetwork())) {
                object.put("polymeric_network", ltvBean.getPolymericNetwork());
            }
            if (!TextUtils.isEmpty(ltvBean.getAdUnitId())) {
                object.put("instance_id", ltvBean.getAdUnitId());
            }
            if (!TextUtils.isEmpty(ltvBean.getPlacementId())) {
                object.put("placement_id", ltvBean.getPlacementId());
            }
            // ad_duration is added only for the "max" mediation type, and only when it is nonzero.
            if (ltvBean.getMediationType().equals("max")) {
                if (0 != ltvBean.getAdDuration()) {
                    object.put("ad_duration", ltvBean.getAdDuration());
                }
            }
            if (showIndex >= 0) {
                object.put("ad_show_index", showIndex);
            }

            array.put(object);
        } catch (Exception e) {
        }
        jsonArray = array.toString();
        return jsonArray;
    }

    private String thinkingTaskParams(String errorCode, int code, String location, int showIndex) {
        // Unlike thinkingTaskArray, this method calls array.put after the try, so fields added
        // before an exception are still reported. A code equal to defaultCode is left out. Any
        // other code, for example 3240, is written twice, as "code":3240 and "code_sdk":"3240".
        String jsonArray;
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            if (!TextUtils.isEmpty(errorCode)) {
                object.put("errorcode", errorCode);
            }
            if (code != defaultCode) {
                object.put("code", code);
                object.put("code_sdk", String.valueOf(code));
            }
            if (!TextUtils.isEmpty(location)) {
                object.put("scenes", location);
            }
            object.put("ad_type", AdType);
            if (showIndex >= 0) {
                object.put("ad_show_index", showIndex);
            }
        } catch (Exception e) {
            log("thinkingTaskParams == Extension parameter exception");
        }

        array.put(object);
        jsonArray = array.toString();
        return jsonArray;
    }
}
