/*
 * Manages one native ad through a single shared instance. init creates the adapter by reflection,
 * reads remote limits and registers nativeListener. loadAndShowNativeAsBanner records the
 * activity, style and scene, then asks the adapter to load. The listener's onAdLoad then places
 * the ad in a bottom container when the banner flag is set. Load or play failures schedule a
 * limited number of delayed retries, impressions schedule a refresh, and close or hideNative
 * remove the container and cancel the pending handler task. Every adapter call is guarded by a
 * null check, so nothing loads until init has succeeded.
 */
package com.qq.control.natives;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.qq.control.Interface.INativeAd;
import com.qq.control.Interface.NativeAdLoadListener;
import com.qq.control.Interface.NativeAdStateListener;
import com.qq.control.Interface.NativeManagerListener;
import com.qq.control.QQSDKInit;
import com.qq.control.adsmanager.AdLastStatus;
import com.qq.control.adsmanager.AdParams;
import com.qq.control.adsmanager.AdsManager;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.Util_Loggers;
import com.qq.tools.Util_WorkExecutor;
import com.qq.tools.internal.Util_Density;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.qq.tools.savedata.Util_CommPrefers;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses defaultCode, AdType, log and setAdType from AdParams; every instance is reached through
 * getInstance.
 */
public class NativeBannerManager extends AdParams {

    /**
     * Loaded by reflection in init. If it cannot be created, iNativeAd stays null, so the
     * forwarding methods below do nothing and the position helpers return -1.
     */
    private static final String INVOKE_CLASS_NAME = "com.qq.ads.natives.NativeImpl";

    private INativeAd iNativeAd;
    private Class classzz = null;

    private String mNativeId;
    public NativeAdLoadListener mInterAdLoadListener;
    public NativeAdStateListener mNativeAdStateListener;

    /**
     * 原生控制状态
     */
    //native当前广告状态
    private int mCurrentNativeStatus = 1;
    /**
     * Works with mCurrentNativeStatus, which the listener sets to 2 on request, 3 on load, 4 on
     * failure, 5 on impression and 6 on close (1 before any request). Only LAST_DEFAULT is
     * compared, to tell the first request from later ones.
     */
    private AdLastStatus mAdLastNativeStatus = AdLastStatus.LAST_DEFAULT;
    /**
     * Becomes true only after reflection and the ID check pass; showNativeAd reads it while the
     * status is still 1.
     */
    private boolean mInitAdStates;
    // 标记是否自动加载
    private boolean mAdAutoLoaded = true;
    //广告最大允许请求次数
    private int mMaxRequestCount = 5;
    //当前处于的请求次数
    private int mCurrentRequestCount = 0;
    //广告刷新时间间隔
    private int mAdrefashTime = 15;
    //广告请求失败，重试间隔时间
    private int mAdReTryTime = 5;

    private AtomicBoolean mIsLoadAd = new AtomicBoolean(true);

    // 远程配置键
    public static final String SDK_BANNER_MQN = "sdk_cfg_banner_mqn";
    /**
     * Read once in init. Each value replaces its default (5 requests, 15 s refresh, 5 s retry)
     * only when checkReady accepts it.
     */
    public static final String SDK_BANNER_REFASH_TIME = "sdk_cfg_refash_time";
    public static final String SDK_BANNER_RETRY_TIME = "sdk_cfg_retry_time";


    /**
     * The holder class is initialised on the first call, so the instance is created lazily and
     * exactly once by the class loader.
     */
    public static NativeBannerManager getInstance() {
        return NativeBannerManager.OmHolder.INSTANCE;
    }

    private static final class OmHolder {
        private static final NativeBannerManager INSTANCE = new NativeBannerManager();
    }

    /**
     * 设置原生广告是否自动加载
     */
    public void setAdAutoLoaded(boolean AdAutoLoaded) {
        log("原生是否自动加载  = " + AdAutoLoaded);
        mAdAutoLoaded = AdAutoLoaded;
    }

    public boolean getAdAutoLoaded() {
        return mAdAutoLoaded;
    }

    public void setNativeAdLoadListener(NativeAdLoadListener iNativeAdLoadListener) {
        this.mInterAdLoadListener = iNativeAdLoadListener;
    }

    public void setNativeAdStateListener(NativeAdStateListener iNativeAdStateListener) {
        this.mNativeAdStateListener = iNativeAdStateListener;
    }

    /**
     * @param activity Activity
     *                 <p>
     *                 调用适配层初始化方法初始化原生广告
     */
    public void init(Activity activity) {
        // Needs an accessible no-argument constructor. Any failure returns before the ID is read,
        // so mInitAdStates stays false.
        try {
            classzz = Class.forName(INVOKE_CLASS_NAME);
            iNativeAd = (INativeAd) classzz.newInstance();
        } catch (Exception e) {
            log("NativeImpl反射异常 Exception = " + e.toString());
            return;
        }
        // With an empty ID, init stops after creating the adapter, so the adapter never gets init
        // or the listener.
        mNativeId = Util_CommPrefers.getAdNativeId();
        if (TextUtils.isEmpty(mNativeId)) {
            log("native广告ID不能为空");
            return;
        }

        // 1 读取远程配置
        String mqn = QQSDKInit.instance().getRemoteValue(SDK_BANNER_MQN);
        if (QQSDKInit.instance().checkReady(mqn)) {
            // Parsing runs outside the try block above, so a NumberFormatException on a
            // non-numeric value would leave init before the adapter is initialised.
            mMaxRequestCount = Integer.parseInt(mqn);
            Util_Loggers.LogE(SDK_BANNER_MQN + "  最大次数 ============" + mMaxRequestCount);
        }

        String times = QQSDKInit.instance().getRemoteValue(SDK_BANNER_REFASH_TIME);
        if (QQSDKInit.instance().checkReady(times)) {
            mAdrefashTime = Integer.parseInt(times);
            Util_Loggers.LogE(SDK_BANNER_REFASH_TIME + "  时间 ============" + mAdrefashTime);
        }

        String retryTimes = QQSDKInit.instance().getRemoteValue(SDK_BANNER_RETRY_TIME);
        if (QQSDKInit.instance().checkReady(retryTimes)) {
            mAdReTryTime = Integer.parseInt(retryTimes);
            Util_Loggers.LogE(SDK_BANNER_RETRY_TIME + "   时间 ============" + mAdReTryTime);
        }
        // 2 设置广告类型
        setAdType("native");
        // 3 设置全局变量
        mInitAdStates = true;
        // 4 实例化
        iNativeAd.init(activity, mNativeId);
        // 5 全局监听
        iNativeAd.setNativeManagerListener(nativeListener);
    }

    /**
     * Single callback sink for the adapter. Each callback updates the status, forwards to the
     * optional user listeners, sends a callback string through AdsCallbackCenter and reports an
     * event whose payload comes from thinkingTaskParams.
     */
    NativeManagerListener nativeListener = new NativeManagerListener() {
        @Override
        public void onNativeRequest() {
            // Status 2 makes showNativeAd report a request in progress.
            mCurrentNativeStatus = 2;
            Util_Loggers.LogE("native 请求中...");
            AdsManager.instance().baseReport("task", "request", true, thinkingTaskParams(null, "", defaultCode));
        }

        @Override
        public void onAdLoad(LtvBean ltvBean, View nativeAd) {
            mAdLastNativeStatus = AdLastStatus.LAST_LOADED;
            mCurrentNativeStatus = 3;
            Util_Loggers.LogE("native 加载成功...");

            // The ad is shown straight away only for loads started by loadAndShowNativeAsBanner,
            // and only while the weakly held activity still exists.
            Activity bannerActivity = mIsBanner ? mRefAct.get() : null;
            if (bannerActivity != null) {
                Util_Loggers.LogE("mIsBanner  展示原生广告...");
                showNativeForGame(bannerActivity, mScenes);
            }

            if (mInterAdLoadListener != null) {
                mInterAdLoadListener.onLoaded(nativeAd);
            }
            // A success restores the full retry budget, so the next run of failures again gets
            // mMaxRequestCount retries.
            mCurrentRequestCount = 0;

            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "NATIVE_LOADED");
            AdsManager.instance().baseReport("task", "result", true, thinkingTaskParams(ltvBean, "", defaultCode));
        }

        @Override
        public void onLoadFailed(int code, String msg) {
            mAdLastNativeStatus = AdLastStatus.LAST_NO_FILL;
            mCurrentNativeStatus = 4;
            mIsLoadAd.set(true);
            Util_Loggers.LogE("native加载失败 msg = " + msg);
            if (mInterAdLoadListener != null) {
                mInterAdLoadListener.onLoadFailed(code, msg);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "NATIVE_FAILED");
            AdsManager.instance().baseReport("task", "result", false, thinkingTaskParams(null, msg, defaultCode));
            // A retry needs auto-loading on and the hide flag unset; onTimeLoadNativeBanner also
            // caps retries by count.
            if (mAdAutoLoaded && !AdsManager.instance().ismIsNativeHide()) {
                onTimeLoadNativeBanner();
                log("native 广告加载失败, 重试开关开启状态");
            } else {
                log("native 广告加载失败, 重试开关是关闭状态");
            }
            // Clearing the flag keeps a later load that did not come from
            // loadAndShowNativeAsBanner from being displayed automatically in onAdLoad.
            mIsBanner = false;
        }

        @Override
        public void onNativeImpression(LtvBean ltvBean) {
            Util_Loggers.LogE("native 展示 ");
            mCurrentNativeStatus = 5;
            if (mNativeAdStateListener != null) {
                mNativeAdStateListener.onOpen();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "NATIVE_OPEN");
            AdsManager.instance().baseReport("show", "impression", true, thinkingTaskParams(ltvBean, "", defaultCode));
            // After each impression, a reload is scheduled mAdrefashTime seconds later, which
            // rotates the banner.
            if (mAdAutoLoaded && !AdsManager.instance().ismIsNativeHide()) {
                onRefreshNativeBanner();
            }
            mIsBanner = false;
        }

        @Override
        public void onPlayFailed(String error, String scenes) {
            Util_Loggers.LogE("native 播放失败 " + error);
            if (mNativeAdStateListener != null) {
                mNativeAdStateListener.onPlayFailed(error);
            }
            // A play failure uses the same retry path as a load failure, but its report payload is
            // built by hand with the raw error and scene, without network fields.
            mIsLoadAd.set(true);
            if (mAdAutoLoaded && !AdsManager.instance().ismIsNativeHide()) {
                onTimeLoadNativeBanner();
                log("native 广告加载失败, 重试开关开启状态");
            } else {
                log("native 广告加载失败, 重试开关是关闭状态");
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "NATIVE_PLAY_FAILED");
            //播放失败时针对上报数据
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            try {
                object.put("ad_type", AdType);
                object.put("errorcode", error);
                object.put("scenes", scenes);
                array.put(object);
            } catch (Exception e) {
            }
            AdsManager.instance().baseReport("task", "error", false, array.toString());
            mIsBanner = false;
        }

        @Override
        public void onClick(LtvBean ltvBean) {
            Util_Loggers.LogE("native广告点击");
            if (mNativeAdStateListener != null) {
                mNativeAdStateListener.onClick();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "NATIVE_CLICK");
            AdsManager.instance().baseReport("click", "adclick", true, thinkingTaskParams(ltvBean, "", defaultCode));
        }

        @Override
        public void onClose(LtvBean ltvBean) {
            Util_Loggers.LogE("native广告结束..");
            mCurrentNativeStatus = 6;
            mIsLoadAd.set(true);
            if (mNativeAdStateListener != null) {
                mNativeAdStateListener.onClose();
            }
            // Every retry and refresh path checks this flag, so setting it stops them all; nothing
            // in this class sets it back to false.
            AdsManager.instance().setmIsNativeHide(true);
            hideNative();
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "NATIVE_CLOSE");
            AdsManager.instance().baseReport("task", "adclose", true, thinkingTaskParams(ltvBean, "", defaultCode));
            mIsBanner = false;
        }

        @Override
        public void onAdUserLtv(LtvBean ltvBean) {
            AdsManager.instance().onUserLtvEvent(ltvBean);
        }
    };

    /**
     * @param maxRequestCount int
     *                        <p>
     *                        设置当前已请求次数
     */
    public void setmCurrentRequestCount(int maxRequestCount) {
        // Despite the parameter name, this overwrites the current count; passing 0 restores the
        // full retry budget.
        mCurrentRequestCount = maxRequestCount;
    }

    private Runnable refreshRunnable;
    private String currentStyle;
    private String currentScenes;

    /**
     * Runs once on the main-thread handler after mAdrefashTime * 1000 ms (15 s gives 15000 ms).
     * Calling stopRefreshTask first keeps at most one task pending.
     */
    public void startRefreshTask(String style, String scenes) {
        stopRefreshTask(); // 停止可能已运行的任务
        currentStyle = style;
        currentScenes = scenes;
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // Checked when the task fires, because the ad may have been hidden during the
                // delay.
                if (AdsManager.instance().ismIsNativeHide()) {
                    return;
                }
                loadAndShowNativeAsBanner(mRefAct.get(), currentStyle, currentScenes);
            }
        };
        handler.postDelayed(refreshRunnable, mAdrefashTime * 1000); // 使用现有的刷新间隔
    }

    /**
     * Also called by hideNative, so hiding cancels any pending refresh.
     */
    public void stopRefreshTask() {
        if (refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable);
            refreshRunnable = null;
            currentStyle = null;
            currentScenes = null;
        }
    }


    /**
     * 定时加载原生广告
     */

    void onTimeLoadNativeBanner() {
        // With the default limit of 5, counts 0 to 4 allow a retry. Each retry increments the
        // count before loading, so after five failures in a row the count is 5 and retrying stops.
        // onAdLoad and showNativeForGame reset it.
        log("延迟5秒加载NativeBanner广告中..." + mCurrentRequestCount);
        if (mCurrentRequestCount < mMaxRequestCount && !AdsManager.instance().ismIsNativeHide()) {

            Util_WorkExecutor.execute(() -> {

                // Checked again after the mAdReTryTime delay, since onClose or hideNative may have
                // run in between.
                if (AdsManager.instance().ismIsNativeHide()) {
                    log("广告已隐藏，停止重试");
                    return;
                }
                // mRefAct stays null until loadAndShowNativeAsBanner has run, e.g. when the
                // failure came from a load started by loadNativeForUnity.
                if (mRefAct == null) {
                    return;
                }
                mCurrentRequestCount++;
                loadAndShowNativeAsBanner(mRefAct.get(), mStyle, mScenes);
            }, mAdReTryTime, TimeUnit.SECONDS);

        } else {
            log("达到最大重试次数或广告已隐藏，停止加载");
        }


    }

    /**
     * Used by onRefreshNativeBanner. It skips the reload if the activity has been collected or is
     * finishing.
     */
    private class RefreshRunnable implements Runnable {
        @Override
        public void run() {
            if (AdsManager.instance().ismIsNativeHide()) {
                log("广告已隐藏，停止刷新");
                return;
            }
            Activity activity = mRefAct != null ? mRefAct.get() : null;
            if (activity != null && !activity.isFinishing()) {
                loadAndShowNativeAsBanner(activity, mStyle, mScenes);
            }
        }
    }

    // 按刷新间隔重新加载
    void onRefreshNativeBanner() {
        log("onRefreshNativeBanner广告中...");
        if (AdsManager.instance().ismIsNativeHide()) {
            log("广告已隐藏，停止刷新任务");
            return;
        }
        // This delay goes through the work executor in seconds, whereas startRefreshTask uses the
        // main handler in milliseconds.
        Util_WorkExecutor.execute(new RefreshRunnable(), mAdrefashTime, TimeUnit.SECONDS);
    }

    /**
     * Created lazily by showNativeForGame, reused for later shows, and set to null by hideNative.
     */
    private ViewGroup nativeContainer;

    /**
     * Shared by startRefreshTask and stopRefreshTask; removeCallbacks only cancels runnables
     * posted to this same handler.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private String mStyle;
    private String mScenes;
    private WeakReference<Activity> mRefAct;
    /**
     * Set by loadAndShowNativeAsBanner and cleared after failure, impression, play failure and
     * close. onAdLoad reads it to decide whether to show, and showNativeForGame reads it to pick a
     * 50 dp height.
     */
    private boolean mIsBanner = false;

    /**
     * Forwards to the adapter and does nothing before a successful init.
     */
    public void loadMaxNativeRecyclerView(Activity activity, int viewId, int iconId, int titleId, RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        if (iNativeAd != null) {
            iNativeAd.loadMaxNativeRecyclerView(activity, viewId, iconId, titleId, recyclerView, adapter);
        }
    }

    /**
     * Returns -1 when no adapter exists; otherwise the adapter maps the position.
     */
    public int getMaxAdjustedPosition(int position, int interval) {
        if (iNativeAd != null)
            return iNativeAd.getMaxAdjustedPosition(position, interval);
        return -1;
    }

    public int getMaxOriginalPosition(int adjustedPosition, int interval) {
        if (iNativeAd != null)
            return iNativeAd.getMaxOriginalPosition(adjustedPosition, interval);
        return -1;
    }

    // 加载游戏原生广告资源
    public void loadNativeForUnity(Activity activity, String style) {
        // 1. 加载资源
        if (iNativeAd != null)
            iNativeAd.loadNativeForGame(activity, style);
    }

    // 展示游戏原生广告
    private void showNativeForGame(Activity activity, String scenes) {
        // Showing restores the retry budget, like a successful load.
        mScenes = scenes;
        mCurrentRequestCount = 0;
        // All view creation and attachment runs on the activity's UI thread.
        activity.runOnUiThread(() -> {
            FrameLayout.LayoutParams params;
            // The first show builds a container with a white rounded background. Later shows empty
            // and detach the existing one, because Android rejects adding a view that already has
            // a parent.
            if (nativeContainer == null) {
                // 横幅显示与全屏显示的区别
                if (mIsBanner) {
                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Util_Density.dip2px(activity, 50));
                } else {
                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                }
                params.gravity = Gravity.BOTTOM | Gravity.CENTER;

                nativeContainer = new FrameLayout(activity);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setCornerRadius(5);
                drawable.setStroke(3, Color.WHITE);
                drawable.setColor(Color.WHITE);
                nativeContainer.setBackground(drawable);
                nativeContainer.setLayoutParams(params);
                Util_Loggers.LogE("nativeContainer == null  展示原生广告...");
                // 检查布局参数
                Util_Loggers.LogE("nativeContainer params: width=" + params.width + ", height=" + params.height + ", gravity=" + params.gravity);
            } else {
                nativeContainer.removeAllViews();
                if (nativeContainer.getParent() != null) {
                    ((ViewGroup) nativeContainer.getParent()).removeView(nativeContainer);
                }
                Util_Loggers.LogE("nativeContainer.removeAllViews()  展示原生广告...");
            }
            // 横幅显示与全屏显示的区别
            if (mIsBanner) {
                // The params are rebuilt on every show (50 dp high for a banner, wrap content
                // otherwise, anchored bottom centre) and are the ones actually passed to
                // addContentView.
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Util_Density.dip2px(activity, 50));
            } else {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }
            params.gravity = Gravity.BOTTOM | Gravity.CENTER;

            // 使用 Activity 的 addContentView 方法添加视图
            activity.addContentView(nativeContainer, params);
            Util_Loggers.LogE("nativeContainer added to activity with params: width=" + params.width + ", height=" + params.height + ", gravity=" + params.gravity);
            // Passing false and -1 sends showNativeAd down the plain showNative path, so the
            // position is ignored.
            showNativeAd(activity, scenes, nativeContainer, false, -1);
        });
    }

    // 以横幅形式展示原生广告
    public void loadAndShowNativeAsBanner(Activity activity, String style, String scenes) {
        // The flag, scene, style and activity are stored before the load request because onAdLoad
        // reads them when the adapter succeeds; the ad is displayed there, not here.
        mIsBanner = true;
        mScenes = scenes;
        mStyle = style;
        mRefAct = new WeakReference<>(activity);
        loadNativeForUnity(mRefAct.get(), mStyle);
    }

    // 加载原生并展示
    private void loadAndShowNative(Activity activity, ViewGroup parent, boolean isTemplate) {
        if (iNativeAd != null)
            iNativeAd.loadAndShowNative(activity, parent, isTemplate);
    }

    // 隐藏原生广告
    public void hideNative() {
        // Calls the adapter first, then clears the container.
        mIsLoadAd.set(true);
        if (iNativeAd != null) {
            iNativeAd.hideNative();
        }

        // Container removal is posted to the main looper, so the views are touched on the UI
        // thread whatever thread calls this.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (null != nativeContainer) {
                nativeContainer.removeAllViews();
                if (nativeContainer.getParent() != null) {
                    ((ViewGroup) nativeContainer.getParent()).removeView(nativeContainer);
                }
                nativeContainer = null;
            }
        });
        stopRefreshTask();
    }

    /**
     * @param ltv        LtvBean
     * @param errMsg     String
     * @param errCodeSdk int
     * @return String
     * <p>
     * 上报Task扩展参数
     */
    private String thinkingTaskParams(LtvBean ltv, String errMsg, int errCodeSdk) {
        // Builds a one-element JSON array. Empty strings are omitted, ecpm appears only when
        // positive, and the code fields appear only when errCodeSdk differs from defaultCode, e.g.
        // 3450 gives "code":3450 and "code_sdk":"3450". If a put throws, the partly filled object
        // is still returned.
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            if (null != ltv) {
                if (!TextUtils.isEmpty(ltv.getNetworkName())) {
                    object.put("ad_network_name", ltv.getNetworkName());
                }
                if (!TextUtils.isEmpty(ltv.getPolymericNetwork())) {
                    object.put("polymeric_network", ltv.getPolymericNetwork());
                }
                if (!TextUtils.isEmpty(ltv.getAdUnitId())) {
                    object.put("instance_id", ltv.getAdUnitId());
                }
                if (!TextUtils.isEmpty(ltv.getPlacementId())) {
                    object.put("placement_id", ltv.getPlacementId());
                }
                if (ltv.getEcpm() > 0) {
                    object.put("ecpm", ltv.getEcpm());
                }
            }
            if (!TextUtils.isEmpty(errMsg)) {
                object.put("errorcode", errMsg);
            }
            if (!TextUtils.isEmpty(mScenes)) {
                object.put("scenes", mScenes);
            }
            if (errCodeSdk != defaultCode) {
                object.put("code", errCodeSdk);
                object.put("code_sdk", errCodeSdk + "");
            }
            object.put("ad_type", "native");
        } catch (Exception e) {
            log("ThinkingTaskArgs == 扩展参数异常");
        }
        array.put(object);
        return array.toString();
    }

    /**
     * 加载原生广告并展示
     *
     * @param activity   Activity
     * @param scenes     String  场景
     * @param parent     ViewGroup  父view用于存放原生广告
     * @param isTemplate boolean true表示模板原生广告  false表示普通原生广告
     * @param mPosition  int  模板广告位置，0为顶部，1为中部，其他为底部
     * @return int       1表示已展示，否则为未就绪状态码
     */
    private int showNativeAd(Activity activity, String scenes, ViewGroup parent, boolean isTemplate, int mPosition) {
        // This starting value is returned when the status matches none of the branches below.
        int ready = 3490;
        mScenes = scenes;
        // A trigger is reported on every call, before readiness is checked.
        AdsManager.instance().baseReport("task", "trigger", true, thinkingTaskParams(null, "", defaultCode));

        // When the adapter is ready, the ad is shown and 1 is returned. In game mode the template
        // path first attaches the parent at the top for position 0, the centre for 1, or the
        // bottom otherwise.
        if (null != iNativeAd && iNativeAd.isReady()) {
            AdsManager.instance().baseReport("task", "ready", true, thinkingTaskParams(null, "", defaultCode));
            if (isTemplate) {
                activity.runOnUiThread(() -> {
                    if (AdsCallbackCenter.isGame()) {
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.BOTTOM | Gravity.CENTER; // 默认底部居中
                        if (mPosition == 0) {
                            params.gravity = Gravity.TOP | Gravity.CENTER; // 顶部居中
                        } else if (mPosition == 1) {
                            params.gravity = Gravity.CENTER; // 中央
                        }
                        activity.addContentView(parent, params);
                    }
                    iNativeAd.showNativeTemplate(activity, scenes, parent);
                });

            } else {
                Util_Loggers.LogE("展示原生广告===showNative");
                iNativeAd.showNative(activity, scenes, parent);
            }
            return 1;
        } else if (mCurrentNativeStatus == 1) {
            if (mInitAdStates) {
                log("广告初始化成功，未调load方法");
                ready = 3402;
            } else {
                ready = 3403;
            }
        } else if (mCurrentNativeStatus == 2) {
            if (mAdLastNativeStatus == AdLastStatus.LAST_DEFAULT) {
                log("首次原生广告请求中...");
                ready = 3410;
            } else {
                log("非首次原生广告请求中...");
                ready = 3413;
            }
        } else if (mCurrentNativeStatus == 3) {
            log("聚合广告加载成功，实际isReady是false");
            loadAndShowNative(activity, parent, isTemplate);
            ready = 3440;
        } else if (mCurrentNativeStatus == 4) {
            log("原生广告无填充未请求下一个广告");
            ready = 3450;
        } else if (mCurrentNativeStatus == 6) {
            log("原生广告关闭未请求下一个广告...");
            ready = 3431;
        } else if (mCurrentNativeStatus == 5) {
            log("原生广告正在播放中...");
            ready = 3420;
        }
        // Every not-ready outcome is reported with its code, which thinkingTaskParams adds as code
        // and code_sdk.
        AdsManager.instance().baseReport("task", "ready", false, thinkingTaskParams(null, "", ready));
        return ready;
    }

}
