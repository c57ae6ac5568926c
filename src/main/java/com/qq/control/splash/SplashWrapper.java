/*
 * Wraps a splash-ad implementation that is created by reflection. It forwards load, show,
 * readiness and eCPM calls to that implementation and reports each step through
 * AdsManager.baseReport, using a one-element JSON array built by thinkingTaskParams. The
 * implementation's callbacks arrive through splashListener, which updates mCurrentSplashStatus and
 * mAdLastSPlashStatus, forwards to the optional SplashAdListener and posts AdsCallbackCenter
 * messages. When showSplash finds no ready ad, it reads those two fields to pick the failure code
 * it returns. If reflection fails in init, iSplashAd stays null, so loads do nothing, readiness is
 * false, eCPM is 0 and showSplash returns a failure code.
 */
package com.qq.control.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qq.control.Interface.ISplashAd;
import com.qq.control.Interface.ISplashCreater;
import com.qq.control.Interface.SplashAdListener;
import com.qq.control.Interface.SplashManagerListener;
import com.qq.control.R;
import com.qq.control.adsmanager.AdLastStatus;
import com.qq.control.adsmanager.AdParams;
import com.qq.control.adsmanager.AdsManager;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashWrapper extends AdParams implements ISplashCreater {

    private SplashAdListener mSplashAdListener;
    /**
     * When true, showSplash requests a new load itself after finding no ready ad in status 3, 4 or
     * 5.
     */
    private boolean mAdAutoLoaded = false;
    private static final String INVOKE_CLASS_NAME = "com.qq.ads.splashad.SplashImpl";
    private Class splashClass = null;
    private String mScenes;
    private ViewGroup splashContainer;
    private ImageView splashImage;
    /**
     * Stays LAST_DEFAULT until the first load result arrives, so showSplash can tell a first
     * request (3310) from a later one (3313).
     */
    private AdLastStatus mAdLastSPlashStatus = AdLastStatus.LAST_DEFAULT;
    /**
     * Status values set by splashListener: 1 before any request, 2 requesting, 3 loaded, 4 load
     * failed, 5 shown, 6 closed.
     */
    private int mCurrentSplashStatus = 1;
    private ISplashAd iSplashAd;
    /**
     * True only once reflection has succeeded, so status 1 gives 3302 after a good init and the
     * default 3303 after a failed one.
     */
    private boolean mInitAdStates;

    public SplashWrapper(Activity activity, String adUnit, boolean autoLoad) {
        init(activity, adUnit, autoLoad);
    }


    @Override
    public void setSplashAdListener(SplashAdListener splashAdListener) {
        this.mSplashAdListener = splashAdListener;
    }

    @Override
    public void init(Activity activity, String adUnit, boolean autoLoad) {
        try {
            // A missing class, a failed instantiation or a failed cast all end here, leaving
            // mInitAdStates false and skipping the listener registration below.
            splashClass = Class.forName(INVOKE_CLASS_NAME);
            iSplashAd = (ISplashAd) splashClass.newInstance();
        } catch (Exception e) {
            log("SplashImpl reflection exception Exception = " + e.getMessage());
            return;
        }
        mInitAdStates = true;
        setAdType("splash");
        this.mAdAutoLoaded = autoLoad;
        // The listener is attached after the implementation's init, and it is the only path by
        // which the status fields change.
        iSplashAd.init(activity, adUnit, autoLoad);
        iSplashAd.setSplashManagerListener(splashListener);
    }

    @Override
    public void loadSplash(Activity activity) {
        if (iSplashAd != null) {
            iSplashAd.loadSplash(activity);
        }
    }

    @Override
    public int showSplash(final Activity activity, final ViewGroup splashBg, String scenes) {
        mScenes = scenes;
        // The trigger is reported on every call, before readiness is checked, so each call yields
        // one trigger plus one ready report marked true or false.
        AdsManager.instance().baseReport("task", "trigger", true, thinkingTaskParams(null, "", defaultCode, scenes, "-1"));
        if (iSplashAd != null && iSplashAd.isReady()) {
            AdsManager.instance().baseReport("task", "ready", true, thinkingTaskParams(null, "", defaultCode, scenes, "-1"));
            // Returns 1 as soon as the show is queued, before the UI-thread work runs, so 1 means
            // "ready and dispatched", not "displayed".
            activity.runOnUiThread(() -> {
                // In game mode the supplied splashBg is ignored: an own full-screen layout is
                // added on top of the activity content, and its container and logo image become
                // the views cleared later.
                if (AdsCallbackCenter.isGame()) {
                    View mSplashView = LayoutInflater.from(activity).inflate(R.layout.open_mediation_splash, null, true);
                    LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    splashContainer = mSplashView.findViewById(R.id.sp_container);
                    splashImage = mSplashView.findViewById(R.id.iv_logo);
                    activity.addContentView(mSplashView, mLayoutParams);
                    iSplashAd.ShowSplash(activity, splashContainer, scenes);
                } else {
                    // Only the container is replaced here, so splashImage still refers to any logo
                    // left from an earlier game-mode show.
                    splashContainer = splashBg;
                    iSplashAd.ShowSplash(activity, splashBg, scenes);
                }
            });
            return 1;
        }

        // This default remains only when status is 1 and init failed. Example: status 4 with
        // auto-load on returns 3350 and also calls loadSplash.
        int splashCode = 3303;
        switch (mCurrentSplashStatus) {
            case 1:
                if (mInitAdStates) {
                    log("Ad initialization successful, load method not called");
                    splashCode = 3302;
                }
                break;
            case 2:
                if (mAdLastSPlashStatus == AdLastStatus.LAST_DEFAULT) {
                    splashCode = 3310;
                    log("First splash ad requesting...");
                } else {
                    splashCode = 3313;
                    log("Non-first splash ad requesting...");
                }
                break;
            case 3:
                splashCode = 3340;
                log("Aggregated ads loaded successfully, actual isReady is false");
                if (mAdAutoLoaded) {
                    loadSplash(activity);
                }
                break;
            case 4:
                splashCode = 3350;
                log("Splash ad no fill, next ad not requested");
                if (mAdAutoLoaded) {
                    loadSplash(activity);
                }
                break;
            case 5:
                splashCode = 3320;
                log("Splash ad is playing...");
                if (mAdAutoLoaded) {
                    loadSplash(activity);
                }
                break;
            case 6:
                splashCode = 3331;
                log("Splash ad closed, next ad not requested...");
                break;
            default:
                splashCode = 3390;
                break;
        }
        // A failure report is sent only on the not-ready path, carrying the chosen splashCode so
        // the code fields are filled in whenever it differs from defaultCode.
        AdsManager.instance().baseReport("task", "ready", false, thinkingTaskParams(null, "", splashCode, scenes, "-1"));
        return splashCode;
    }

    @Override
    public boolean getSplashLoadStates() {
        // Readiness comes straight from the implementation; nothing here caches it.
        if (iSplashAd != null) {
            return iSplashAd.isReady();
        }
        return false;
    }

    @Override
    public double getEcpm() {
        if (iSplashAd != null) {
            return iSplashAd.getEcpm();
        }
        return 0;
    }

    @Override
    public int getCurrentSplashStatus() {
        return mCurrentSplashStatus;
    }

    /**
     * Callbacks from the implementation. Each one that changes state writes the status fields
     * before notifying others, so a listener that calls getCurrentSplashStatus sees the new value.
     */
    SplashManagerListener splashListener = new SplashManagerListener() {
        @Override
        public void onSplashRequest(String loadType,LtvBean ltvBean) {
            mCurrentSplashStatus = 2;
            log("Splash requesting...");
            // The request report has no scene, because a load can start before any showSplash call
            // sets mScenes.
            AdsManager.instance().baseReport("task", "request", true, thinkingTaskParams(ltvBean, "", defaultCode,"", loadType));
        }

        @Override
        public void onAdLoad(LtvBean ltvBean, String loadType) {
            log("Splash loaded successfully...");
            // Marking the last result as loaded makes the next request count as non-first in
            // showSplash.
            mAdLastSPlashStatus = AdLastStatus.LAST_LOADED;
            mCurrentSplashStatus = 3;
            if (mSplashAdListener != null) mSplashAdListener.onAdLoad();
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "SPLASH_LOADED");
            AdsManager.instance().baseReport("task", "result", true, thinkingTaskParams(ltvBean, "", defaultCode, mScenes,"-1"));
        }

        @Override
        public void onFailed(int errorCode, String error,String loadType) {
            log("Splash loading failed msg = " + error);

            // A failure also counts as a previous result, so the next request reports 3313, not
            // 3310.
            mAdLastSPlashStatus = AdLastStatus.LAST_NO_FILL;
            mCurrentSplashStatus = 4;
            if (mSplashAdListener != null) mSplashAdListener.onLoadFailed(error);

            // Removes anything a previous show left in the container, on the main thread.
            clearSplashContainer();
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "SPLASH_FAILED");
            AdsManager.instance().baseReport("task", "result", false, thinkingTaskParams(null, error, defaultCode,mScenes, loadType));
        }

        @Override
        public void onSplashImpression(LtvBean ltvBean, String loadType) {
            mCurrentSplashStatus = 5;
            log("Splash displaying... ");
            if (mSplashAdListener != null) mSplashAdListener.onImpression();
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "SPLASH_IMPRESSION");
            AdsManager.instance().baseReport("show", "impression", true, thinkingTaskParams(ltvBean, "", defaultCode, mScenes,"-1"));
        }

        @Override
        public void onClick() {
            log("Click splash ad");
            if (mSplashAdListener != null) mSplashAdListener.onClick();
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "SPLASH_CLICK");
            AdsManager.instance().baseReport("click", "adclick", true, thinkingTaskParams(null, "", defaultCode,mScenes,""));
        }

        @Override
        public void onClose() {
            mCurrentSplashStatus = 6;
            log("Splash ad ended..");
            // View changes are posted to the main looper, so they run on the UI thread whatever
            // thread delivers onClose; the listener notification and report below may run before
            // them.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (splashImage != null) {
                    splashImage.setVisibility(View.GONE);
                }
                if (splashContainer != null) {
                    splashContainer.removeAllViews();
                }
            });
            if (mSplashAdListener != null) mSplashAdListener.onClose();
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "SPLASH_CLOSE");
            AdsManager.instance().baseReport("task", "adclose", true, thinkingTaskParams(null, "", defaultCode,mScenes,""));
        }

        @Override
        public void onAdDisplayFailed() {
            log("Splash ad playback failed..");
            // The playback error is always passed on as "0", and mCurrentSplashStatus is left
            // unchanged.
            if (mSplashAdListener != null) mSplashAdListener.onPlayFailed("0");
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "SPLASH_PLAY_ERROR");
            AdsManager.instance().baseReport("task", "error", false, thinkingTaskParams(null, "Splash ad playback failed", defaultCode,mScenes, ""));
        }

        @Override
        public void onAdUserLtv(LtvBean ltvBean) {
            // Revenue data is passed to AdsManager without a report or status change here.
            AdsManager.instance().onUserLtvEvent(ltvBean);
        }
    };

    /**
     * Does the same cleanup as onClose, posted to the main thread because onFailed may arrive from
     * another thread.
     */
    private void clearSplashContainer() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (splashContainer != null) {
                    splashContainer.removeAllViews();
                }
                if (splashImage != null) {
                    splashImage.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * Builds a JSON array holding one object, and adds each optional field only when it is
     * non-empty or meaningful. Example: a null ltvBean, empty msg, defaultCode, scenes "home" and
     * loadType "-1" give a single object with load_type "-1", scenes "home" and ad_type.
     */
    private String thinkingTaskParams(LtvBean ltvBean, String msg, int code, String scenes,String loadType) {
        JSONArray mJsonArray = new JSONArray();
        JSONObject mExtObject = new JSONObject();
        String reString = "";

        try {
            if (ltvBean != null) {
                if (!TextUtils.isEmpty(ltvBean.getNetworkName()))
                    mExtObject.put("ad_network_name", ltvBean.getNetworkName());

                if (!TextUtils.isEmpty(ltvBean.getPolymericNetwork()))
                    mExtObject.put("polymeric_network", ltvBean.getPolymericNetwork());

                if (!TextUtils.isEmpty(ltvBean.getAdUnitId()))
                    mExtObject.put("instance_id", ltvBean.getAdUnitId());

                if (!TextUtils.isEmpty(ltvBean.getPlacementId()))
                    mExtObject.put("placement_id", ltvBean.getPlacementId());

                // eCPM is added only when positive, so a zero or negative value is left out.
                if (ltvBean.getEcpm() > 0)
                    mExtObject.put("ecpm", ltvBean.getEcpm());

            }

            if(!TextUtils.isEmpty(loadType)){
                mExtObject.put("load_type", loadType);
            }

            if (!TextUtils.isEmpty(msg))
                mExtObject.put("errorcode", msg);

            // Success reports pass defaultCode and so carry no code or code_sdk; code_sdk holds
            // the same number as a string.
            if (code != defaultCode) {
                mExtObject.put("code", code);
                mExtObject.put("code_sdk", String.valueOf(code));
            }

            if (!TextUtils.isEmpty(scenes))
                mExtObject.put("scenes", scenes);

            // ad_type is always added, taken from the AdType field inherited from AdParams.
            mExtObject.put("ad_type", AdType);

        } catch (Exception e) {
            // On an exception, the fields already added are kept and the array is still returned,
            // so a report is never lost, only shortened.
            log("ThinkingTaskArgs == Extension parameter exception");
        }

        mJsonArray.put(mExtObject);
        reString = mJsonArray.toString();

        return reString;
    }
}
