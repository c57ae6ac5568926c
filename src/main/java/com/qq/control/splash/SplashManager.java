/*
 * Manages splash ads through one shared instance. It loads an ad implementation class by
 * reflection, passes it the stored splash ad ID, and relays that implementation's lifecycle
 * callbacks to the app listeners, to AdsCallbackCenter messages and to AdsManager reports. init
 * must succeed first; until it does, iSplashAd is null and the load, show and load-and-show calls
 * do nothing or report failure. There are two flows: loadSplash then ShowSplash, gated by load and
 * show intervals in seconds, and loadAndShowSplash, which requests and displays in one step under
 * an optional countdown timeout. The callbacks write mCurrentSplashStatus, and ShowSplash reads it
 * to pick its return code when no ad is ready.
 */
package com.qq.control.splash;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qq.control.Interface.ISplashAd;
import com.qq.control.Interface.SplashAdListener;
import com.qq.control.Interface.SplashAdLoadListener;
import com.qq.control.Interface.SplashAdStateListener;
import com.qq.control.Interface.SplashManagerListener;
import com.qq.control.QQSDKAnalytics;
import com.qq.control.QQSDKInit;
import com.qq.control.R;
import com.qq.control.adsmanager.AdLastStatus;
import com.qq.control.adsmanager.AdParams;
import com.qq.control.adsmanager.AdsManager;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.ToolsUtil;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.qq.tools.savedata.Util_CommPrefers;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Splash advertisement management class.
 *
 */

public class SplashManager extends AdParams {

    /**
     * App-facing listeners; each is optional, and every callback null-checks it before forwarding.
     */
    private SplashAdLoadListener mSplashAdLoadListener;
    private SplashAdStateListener mSplashAdStateListener;
    private SplashAdListener mSplashAdListener;

    /**
     * Holds the reflected implementation class after init succeeds; it stays null if the lookup
     * fails.
     */
    private Class classzz = null;

    private String mSplashId;

    //The maximum number of seconds to accept a response from an advertisement request.
    private int mMaxTimeOut = 3;

    // Last time the ad was shown
    private long mLastShowAdTime;

    //Interval time (seconds) between showing ads
    private int mAdShowIntervalTime;

    //Interval time (seconds) between loading ads
    private int mAdLoadIntervalTime;

    // whether to load ads automatically
    private boolean mAdAutoLoaded = false;

    /**
     * Outcome of the most recent finished load: LAST_DEFAULT until the first load result, then
     * LAST_LOADED or LAST_NO_FILL. ShowSplash uses it to tell a first request from a later one.
     */
    private AdLastStatus mAdLastSPlashStatus = AdLastStatus.LAST_DEFAULT;

    //Initialize the advertising state
    private boolean mInitAdStates;

    /**
     * The reflected implementation that does the real loading and display; null until init
     * succeeds.
     */
    private ISplashAd iSplashAd;

    // 记录广告加载的请求时间
    private long requestTime = 0;

    // 当前开屏广告状态 1初始化成功 2 requesting请求中 3loaded加载成功 4fail加载广告失败 5开屏广告播放中 6开屏广告关闭
    private int mCurrentSplashStatus = 1;

    /**
     * Placement of the latest show or load-and-show call; the callbacks use it as "scenes" in
     * their reports.
     */
    private String mScenes;

    // load ad and show controller
    private ViewGroup splashContainer;
    private ImageView splashImage;
    /**
     * Layout added over the activity by the game load-and-show path; onClose detaches it from its
     * parent and clears it.
     */
    private View splashOverlay;
    /**
     * Timeout timer for load-and-show; a load result cancels it, and a new load-and-show call
     * replaces it.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * Elapsed-time mark of the last load that passed the load-interval gate; it starts at 0.
     */
    private long systemLoadedResultTime; // System loading result time, used to determine the loading interval time

    private static final String INVOKE_CLASS_NAME = "com.qq.ads.splashad.SplashImpl";

    /**
     * Holder-class singleton: INSTANCE is created the first time getInstance touches OmHolder.
     */
    private static final class OmHolder {
        private static final SplashManager INSTANCE = new SplashManager();
    }

    public static SplashManager getInstance() {
        return OmHolder.INSTANCE;
    }

    public void setAdAutoLoaded(boolean states) {
        log("Splash auto loading = "+states);
        this.mAdAutoLoaded = states;
    }

    public boolean getAdAutoLoaded() {
        return mAdAutoLoaded;
    }

    public void setSplashAdLoadListener(SplashAdLoadListener listener) {
        mSplashAdLoadListener = listener;
    }

    public void setSplashAdStateListener(SplashAdStateListener states) {
        mSplashAdStateListener = states;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        mSplashAdListener = listener;
    }

    public void init(Activity activity) {
        try {
            // If the class cannot be found or instantiated, init returns here with iSplashAd null
            // and mInitAdStates false.
            classzz = Class.forName(INVOKE_CLASS_NAME);
            iSplashAd = (ISplashAd) classzz.newInstance();
        } catch (Exception e) {
            log("SplashImpl reflection exception Exception = " + e.toString());
            return;
        }

        mSplashId = Util_CommPrefers.getAdSplashId();
        // iSplashAd is already set here, so an empty ID leaves it non-null but not initialised
        // while mInitAdStates stays false. In status 1 ShowSplash then returns 3303 instead of
        // 3302.
        if (TextUtils.isEmpty(mSplashId)) {
            log("Splash ad ID cannot be empty");
            return;
        }

        setAdType("splash");
        iSplashAd.init(activity, mSplashId, mAdAutoLoaded);
        iSplashAd.setSplashManagerListener(splashListener);
        mInitAdStates = true;

        String result_id = QQSDKInit.instance().getRemoteValue("splash_time_out");
        // The remote value replaces the default of 3 seconds only when checkReady accepts it. A
        // later loadAndShowSplash call overwrites mMaxTimeOut anyway.
        if (QQSDKInit.instance().checkReady(result_id)) {
            mMaxTimeOut = Integer.parseInt(result_id);
            log("splash_time_out Splash maximum timeout ============" + mMaxTimeOut);
        }
    }

    //Requests a splash ad; with auto load on, requests closer together than the load interval are skipped
    public void loadSplash(Activity activity) {
        if (mAdAutoLoaded) {
            //get interval time
            int currentLoadInterval = (int) ((ToolsUtil.getElapsedRealtime() - systemLoadedResultTime) / 1000);
            if (currentLoadInterval < mAdLoadIntervalTime) {
                String info = "Splash loading interval time too short, not requesting ads time = " + currentLoadInterval;
                log(info);
                splashInterceptInfo("ad_interrupt_request",info);
                return;
            } else {
                // The mark moves only when a load is let through, so skipped attempts do not
                // extend the wait. With the default interval of 0 the gate never blocks, because
                // the difference is never negative.
                systemLoadedResultTime = ToolsUtil.getElapsedRealtime();
            }
        }
        // The interval mark is already updated even if iSplashAd is still null and nothing is
        // requested.
        if (iSplashAd != null) {
            iSplashAd.loadSplash(activity);
        }
    }

    /**
     * Returns 1 when display has been started; any other value is a code chosen from the interval
     * check or the current status. In Unity or Cocos builds the given viewGroup is ignored, and a
     * layout inflated here is used instead.
     */
    public int ShowSplash(Activity activity, String placement, ViewGroup viewGroup) {
        mScenes = placement;
        int result = 1;
        AdsManager.instance().baseReport("task", "trigger", true, thinkingTaskParams(null,"", defaultCode, mScenes, "-1"));
        // mLastShowAdTime starts at 0 and changes only in resetLastAdTime. This method never sets
        // it, so the show interval only takes effect after the caller resets it.
        int currentShowInterval = (int) ((ToolsUtil.getElapsedRealtime() - mLastShowAdTime) / 1000);
        //Compare interval time
        if (currentShowInterval < mAdShowIntervalTime) {
            log("Splash ad interval time not reached, not showing time = " + currentShowInterval);
            result = 3318;
        } else {
            // Ready to display, display immediately
            if (iSplashAd != null && iSplashAd.isReady()) {
                AdsManager.instance().baseReport("task", "ready", true, thinkingTaskParams(null,"", defaultCode, mScenes, "-1"));
                // Display is posted to the UI thread, so the return of 1 below happens before the
                // ad is actually on screen.
                activity.runOnUiThread(() -> {
                    if (AdsCallbackCenter.isUnity() || AdsCallbackCenter.isCocos()) {
                        // Inflates the layout holding sp_container and iv_logo and adds it
                        // full-screen over the activity content. Unlike the load-and-show path,
                        // this view is not kept in splashOverlay.
                        View view = LayoutInflater.from(activity).inflate(R.layout.open_mediation_splash, null, true);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        splashContainer = (FrameLayout) view.findViewById(R.id.sp_container);
                        splashImage = view.findViewById(R.id.iv_logo);
                        activity.addContentView(view, layoutParams);
                        FrameLayout frameLayout = (FrameLayout) splashContainer;
                        iSplashAd.ShowSplash(activity, frameLayout, placement);
                    } else {
                        splashContainer = viewGroup;
                        iSplashAd.ShowSplash(activity, viewGroup, placement);
                    }
                });
                // The early return skips the ready=false report at the end of the method, which is
                // sent only for the failure codes.
                return 1;
            } else {
                // No ad is ready, so the last known status picks the code. For example, after
                // onFailed sets status 4 the result is 3350, and with auto-load on a new load is
                // tried first, subject to the load interval.
                switch (mCurrentSplashStatus) {
                    case 1:
                        if (mInitAdStates) {
                            log("Ad initialization successful, load method not called");
                            result = 3302;
                        } else {
                            result = 3303;
                        }
                        break;
                    case 2:
                        // LAST_DEFAULT means no load has ever finished, so this is the first
                        // request in progress.
                        if (mAdLastSPlashStatus == AdLastStatus.LAST_DEFAULT) {
                            //It has not been loaded before, and the ad is currently being requested
                            log("First splash ad requesting...");
                            result = 3310;
                        } else {
                            //Not being loaded for the first time, and the current ad is requesting
                            log("Non-first splash ad requesting...");
                            result = 3313;
                        }
                        break;
                    // The loaded callback arrived but isReady is false now, which can happen if
                    // the ad was already consumed. With auto-load on, a fresh request is made.
                    case 3:
                        log("Aggregated ads loaded successfully, actual isReady is false");
                        if (mAdAutoLoaded) loadSplash(activity);
                        result = 3340;
                        break;
                    case 4:
                        log("Splash ad no fill, next ad not requested");
                        if (mAdAutoLoaded) {
                            //Then load splash again to display
                            loadSplash(activity);
                        }
                        result = 3350;
                        break;
                    case 5:
                        log("Splash ad is playing...");
                        if (mAdAutoLoaded) {
                            // load splash ad again to display
                            loadSplash(activity);
                        }
                        result = 3320;
                        break;
                    // After a close, no reload is made here, whatever the auto-load setting.
                    case 6:
                        result = 3331;
                        log("Splash ad closed, next ad not requested...");
                        break;
                    default:
                        result = 3390;
                        break;
                }
            }
        }
        AdsManager.instance().baseReport("task", "ready", false, thinkingTaskParams(null,"", result, mScenes, "-1"));
        return result;
    }

    //Reset show time
    public void resetLastAdTime() {
        // Stamps the show time with the same elapsed clock that ShowSplash compares against.
        mLastShowAdTime = ToolsUtil.getElapsedRealtime();
    }

    /**
     * Value is in seconds; 0 disables the show gate.
     */
    public void setSpShowInterval(int time) {
        mAdShowIntervalTime = time;
        log("setSpShowInterval Set splash show interval ============" + mAdShowIntervalTime);
    }

    /**
     * Value is in seconds; it is checked only when auto-load is on.
     */
    public void setSpLoadInterval(int time) {
        mAdLoadIntervalTime = time;
        log("setSpLoadInterval Set splash load interval ============" + mAdLoadIntervalTime);
    }

    /**
     * Receives the implementation's callbacks, updates the shared status fields, then fans each
     * event out to listeners, engine messages and reports.
     */
    SplashManagerListener splashListener = new SplashManagerListener() {
        @Override
        public void onSplashRequest(String loadType, LtvBean ltvBean) {
            mCurrentSplashStatus = 2;
            // Wall-clock start of the request, used only for the duration reported by onAdLoad and
            // onFailed; the interval gates use the elapsed clock instead.
            requestTime = System.currentTimeMillis();
            log("Splash requesting...");
            AdsManager.instance().baseReport("task", "request", true, thinkingTaskParams(ltvBean, "", defaultCode, "", loadType));
        }

        @Override
        public void onAdLoad(LtvBean ltvBean, String loadType) {
            log("Splash loaded successfully...");
            long resultTime = System.currentTimeMillis();
            // For example, a load that finishes 1,800 ms after onSplashRequest is reported with
            // duration 1.8.
            long duration = resultTime - requestTime;

            mAdLastSPlashStatus = AdLastStatus.LAST_LOADED;
            mCurrentSplashStatus = 3;
            // Stops a pending load-and-show timeout so that a successful load does not also send
            // SPLASH_FAILED.
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            // Pass advertising callback
            if (mSplashAdLoadListener != null) {
                mSplashAdLoadListener.onLoaded();
            }
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdLoad();
            }

            // "1" is the load type every load-and-show report uses. That path never goes through
            // ShowSplash, so its ready report is sent here.
            if (loadType.equals("1")) {
                AdsManager.instance().baseReport("task", "ready", true, thinkingTaskParams(ltvBean,"", -9999, mScenes, "1"));
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "SPLASH_LOADED");
            AdsManager.instance().baseReport("task", "result", true, thinkingTaskParams(ltvBean,"", defaultCode, mScenes, loadType, duration));
        }

        @Override
        public void onFailed(int error, String msg, String loadType) {
            long resultTime = System.currentTimeMillis();
            long duration = resultTime - requestTime;

            String errorInfo = "Splash loading failed msg = code = " + error + " msg = " + msg;
            log(errorInfo);
            // Marks no-fill for ShowSplash, which returns 3350 in status 4 and uses LAST_NO_FILL
            // to count this as a non-first request.
            mAdLastSPlashStatus = AdLastStatus.LAST_NO_FILL;
            mCurrentSplashStatus = 4;
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            if (mSplashAdLoadListener != null) {
                mSplashAdLoadListener.onLoadFailed(errorInfo);
            }

            if (mSplashAdListener != null) {
                mSplashAdListener.onLoadFailed(errorInfo);
            }

            // Removes any partly added ad views and hides the logo, posting the work to the main
            // thread.
            clearSplashContainer();
            if (loadType.equals("1")) {
                AdsManager.instance().baseReport("task", "ready", false, thinkingTaskParams(null,msg, error, mScenes, "1"));
            }

            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "SPLASH_FAILED");
            AdsManager.instance().baseReport("task", "result", false, thinkingTaskParams(null, msg, error,mScenes, loadType, duration));
        }

        @Override
        public void onSplashImpression(LtvBean ltvBean, String loadType) {
            // Status 5 makes ShowSplash return 3320 while this ad is on screen.
            mCurrentSplashStatus = 5;
            log("Splash displaying... ");

            if (mSplashAdStateListener != null) {
                mSplashAdStateListener.onOpen();
            }

            if (mSplashAdListener != null) {
                mSplashAdListener.onImpression();
            }

            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "SPLASH_IMPRESSION");
            AdsManager.instance().baseReport("show", "impression", true, thinkingTaskParams(ltvBean, "", defaultCode, mScenes, loadType));
        }

        @Override
        public void onClick() {
            log("Click splash ad");

            if (mSplashAdStateListener != null) {
                mSplashAdStateListener.onClick();
            }

            if (mSplashAdListener != null) {
                mSplashAdListener.onClick();
            }

            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "SPLASH_CLICK");
            AdsManager.instance().baseReport("click", "adclick", true, thinkingTaskParams(null,"", defaultCode,mScenes, ""));
        }

        @Override
        public void onClose() {
            mCurrentSplashStatus = 6;
            log("Splash ad ended..");
            // View cleanup is posted to the main looper because this callback may arrive off the
            // UI thread. The listener calls below are not delayed by it and may run before the
            // views are removed.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                if (splashImage != null)
                    splashImage.setVisibility(View.GONE);
                if (splashContainer != null)
                    splashContainer.removeAllViews();
                if (splashOverlay != null && splashOverlay.getParent() instanceof ViewGroup)
                    ((ViewGroup) splashOverlay.getParent()).removeView(splashOverlay);
                // Clearing the reference means a later close does not try to detach the same
                // overlay again.
                splashOverlay = null;
            });

            if (mSplashAdStateListener != null) {
                mSplashAdStateListener.onClose();
            }

            if (mSplashAdListener != null) {
                mSplashAdListener.onClose();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "SPLASH_CLOSE");
            // The close report uses an empty load type, so no load_type field is written.
            AdsManager.instance().baseReport("task", "adclose", true, thinkingTaskParams(null,"",defaultCode, mScenes, ""));
        }

        @Override
        public void onAdDisplayFailed() {
            log("Splash ad playback failed");

            if (mSplashAdStateListener != null) {
                mSplashAdStateListener.onPlayFailed("Splash ad playback failed");
            }

            if (mSplashAdListener != null) {
                mSplashAdListener.onPlayFailed("Splash ad playback failed");
            }

            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "SPLASH_PLAY_ERROR");
            AdsManager.instance().baseReport("task", "error", false, thinkingTaskParams(null, "Splash ad playback failed", defaultCode, mScenes, ""));
        }

        @Override
        public void onAdUserLtv(LtvBean bean) {
            // Revenue data is passed to AdsManager without any splash-specific handling.
            AdsManager.instance().onUserLtvEvent(bean);
        }
    };
    // Advertising requests are real-time, displayed immediately after loading
    public void loadAndShowSplash(Activity activity, String placement, int timeout) {
        // Passes a null container. On the non-game path nothing is then requested, but the timeout
        // timer below still runs.
        loadAndShowSplash(activity, placement, null, timeout);
    }

    public void loadAndShowSplash(Activity activity, String placement, ViewGroup viewGroup, int timeout) {
        mScenes = placement;
        // One second is added to the caller's timeout. For example, timeout 3 gives mMaxTimeOut 4,
        // so the timer runs for 4000 ms with 1000 ms ticks. This value replaces the remote one
        // read in init.
        mMaxTimeOut = timeout + 1;

        AdsManager.instance().baseReport("task", "trigger", true, thinkingTaskParams(null, "", defaultCode, mScenes, "1"));

        // Without a working init there is nothing to call, so failure is reported to the listener
        // and the engine right away, with code 3313.
        if (iSplashAd == null) {
            log("iSplashAd called too early, object not initialized successfully...");
            AdsManager.instance().baseReport("task", "ready", false, thinkingTaskParams(null,"", 3313, mScenes, "1"));
            if (mSplashAdListener != null) {
                mSplashAdListener.onLoadFailed("iSplashAd called too early, object not initialized successfully");
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "SPLASH_FAILED");
            return;
        }

        activity.runOnUiThread(() -> {
            // Game builds get their own full-screen layout instead of a caller-supplied container.
            if (AdsCallbackCenter.isGame()) {
                View view = LayoutInflater.from(activity).inflate(R.layout.open_mediation_splash, null, true);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                splashContainer = view.findViewById(R.id.sp_container);
                splashImage = view.findViewById(R.id.iv_logo);
                activity.addContentView(view, layoutParams);
                // Kept so that onClose can remove this overlay from its parent.
                splashOverlay = view;
            } else {
                splashContainer = viewGroup;
                // Empties the caller's container before the new ad is put into it.
                clearSplashContainer();
            }
            // Runs inside the UI-thread block so the container is chosen before the request
            // starts.
            loadAndShowSplash(activity, placement, splashContainer);
        });

        // The timeout applies only when the root configuration's isGp returns true; otherwise a
        // missing result is never reported as a timeout.
        if (ConfigurationList.getJsonRootBean().isGp()) {
            if (mCountDownTimer != null) {
                // An earlier timer is stopped so that only the latest call can report a timeout.
                mCountDownTimer.cancel();
            }
            mCountDownTimer = new CountDownTimer(mMaxTimeOut * 1000L, 1000L) {
                public void onTick(long l) {
                    long time = l / 1000;
                    log("Splash countdown started..." + time + " isReady = " + iSplashAd.isReady());
                }

                // Reports a timeout with code 3315 but leaves mCurrentSplashStatus alone, so a
                // load result that arrives later is still delivered through the callbacks.
                public void onFinish() {
                    cancel();
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onLoadFailed("Ad loading timeout");
                    }
                    AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "SPLASH_FAILED");
                    AdsManager.instance().baseReport("task", "ready", false, thinkingTaskParams(null, "Ad loading timeout", 3315, mScenes, "1"));
                }
            }.start();
        }
    }

    /**
     * Does the request for load-and-show; the given container receives the ad when it loads.
     */
    private void loadAndShowSplash(Activity activity, String placement, ViewGroup viewGroup) {
        mScenes = placement;
        // Status is set to requesting before the call, so a ShowSplash in the meantime returns
        // 3310 or 3313.
        mCurrentSplashStatus = 2;
        log("Requesting splash ad");
        if (viewGroup != null) {
            // The container must be a FrameLayout; any other ViewGroup throws ClassCastException
            // on this cast.
            splashContainer = (FrameLayout) viewGroup;
            FrameLayout frameLayout = (FrameLayout) splashContainer;
            iSplashAd.loadAdAndShow(activity, frameLayout, mScenes);
        }
    }

    // Is the advertisement loaded
    public boolean isSplashLoadStates() {
        // Before init succeeds this is false rather than an error.
        if (iSplashAd != null) {
            return iSplashAd.isReady();
        } else {
            return false;
        }
    }

    // Clear the splash ad view
    private void clearSplashContainer() {
        // Posted to the main looper so it can be called from any thread; the work runs later, not
        // during the call.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (splashContainer != null) {
                    splashContainer.removeAllViews();
                }
                if (splashImage != null)
                    splashImage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same as the full form with duration 0, which leaves out the duration field.
     */
    private String thinkingTaskParams(LtvBean ltvBean, String loadError, int error, String placement, String loadType) {
        return thinkingTaskParams(ltvBean, loadError, error, placement, loadType, 0);
    }

    /**
     * Builds the report payload as a JSON array holding one object. Each field is written only
     * when it has a value. A JSON error is logged, and the fields written up to that point are
     * still returned.
     */
    private String thinkingTaskParams(LtvBean ltvBean, String loadError, int error, String placement, String loadType, long duration) {
        JSONArray jsonArray = new JSONArray();
        JSONObject data = new JSONObject();
        try {
            // Network details come only from callbacks that supply an LtvBean; others pass null
            // and skip this block.
            if (ltvBean != null) {
                if (!TextUtils.isEmpty(ltvBean.getNetworkName())) {
                    data.put("ad_network_name", ltvBean.getNetworkName());
                }
                if (!TextUtils.isEmpty(ltvBean.getPolymericNetwork())) {
                    data.put("polymeric_network", ltvBean.getPolymericNetwork());
                }
                if (!TextUtils.isEmpty(ltvBean.getAdUnitId())) {
                    data.put("instance_id", ltvBean.getAdUnitId());
                }
                if (!TextUtils.isEmpty(ltvBean.getPlacementId())) {
                    data.put("placement_id", ltvBean.getPlacementId());
                }
                if (ltvBean.getEcpm() > 0) {
                    data.put("ecpm", ltvBean.getEcpm());
                }
            }

            if (!TextUtils.isEmpty(loadType)) {
                data.put("load_type", loadType);
            }
            if (!TextUtils.isEmpty(loadError)) {
                data.put("errorcode", loadError);
            }
            // The code is written twice, as a number and as a string, and only when it differs
            // from defaultCode.
            if (error != defaultCode) {
                data.put("code", error);
                data.put("code_sdk", String.valueOf(error));
            }
            if (!TextUtils.isEmpty(placement)) {
                data.put("scenes", placement);
            }
            // Milliseconds become seconds as a float; for example, 2500 becomes 2.5.
            if (0 != duration) {
                data.put("duration", (float) duration/1000);
            }
            data.put("ad_type", AdType);
        } catch (Exception e) {
            log("ThinkingTaskArgs == Extension parameter exception");
        }
        jsonArray.put(data);
        return jsonArray.toString();
    }

    /**
     * Sends a task event with only the ad type and a message. Any exception while building or
     * sending it is ignored.
     */
    private void splashInterceptInfo(String eventName, String msg) {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject data = new JSONObject();
            data.put("ad_type", AdType);
            data.put("msg", msg);
            jsonArray.put(data);
            QQSDKAnalytics.instance().logTaskEvent(eventName, jsonArray.toString());
        } catch (Exception ignored) {
        }
    }

    public void setSplashContainerSize(int img_width, int img_height){
        // Called before init succeeds, this does nothing.
        if (iSplashAd == null)
            return;
        iSplashAd.setSplashContainerSize(img_width, img_height);
    }
}
