/*
 * Singleton facade that loads a native ad implementation by reflection and forwards load, show and
 * hide calls to it through INativeAd. init must run first: it creates the implementation, reads
 * the native ad ID from preferences and registers nativeListener, and until it succeeds in
 * creating the implementation the forwarding methods do nothing. Callbacks from the implementation
 * arrive on nativeListener, which updates mCurrentNativeStatus and mAdLastNativeStatus, clears the
 * shared container, notifies the app listeners and the callback center, and sends reports.
 * showNativeAd reads those two status fields to turn a not-ready ad into a numeric reason code
 * that is both reported and returned. Each show call overwrites the shared container, scene and
 * activity fields.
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
import com.qq.control.adsmanager.AdLastStatus;
import com.qq.control.adsmanager.AdParams;
import com.qq.control.adsmanager.AdsManager;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.qq.tools.savedata.Util_CommPrefers;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends AdParams, whose ad type, log helper and defaultCode this class uses; the single instance
 * comes from getInstance.
 */
public class NativeManager extends AdParams {
    /**
     * Loaded with Class.forName in init; if the class is absent or cannot be instantiated, init
     * logs and returns, leaving iNativeAd null.
     */
    private static final String INVOKE_CLASS_NAME = "com.qq.ads.natives.NativeImpl";

    /**
     * Whether the native ad implementation was initialized
     */
    private boolean mInitAdStates;
    /**
     * Outcome of the last load: LAST_DEFAULT until the first result, then LAST_LOADED or
     * LAST_NO_FILL; in showNativeAd it separates a first request (3410) from a later one (3413).
     */
    private AdLastStatus mAdLastNativeStatus = AdLastStatus.LAST_DEFAULT;
    private String mNativeId;
    private Class nativeImplClass = null;
    private INativeAd iNativeAd;
    /**
     * Container of the most recent show call; the load failure and close callbacks clear its
     * children on the main thread.
     */
    private ViewGroup nativeContainer;
    /**
     * Container built once by showNativeForGame and reused by every later call to it.
     */
    private ViewGroup mGameContainer;
    /**
     * Scene of the latest show; thinkingTaskParams adds it as "scenes" to every report when it is
     * not empty.
     */
    private String mScenes;
    public NativeAdLoadListener mInterAdLoadListener;
    public NativeAdStateListener mNativeAdStateListener;
    /**
     * Held weakly so the singleton does not keep a finished activity reachable.
     */
    private WeakReference<Activity> mRefAct;
    /**
     * Lifecycle status set by nativeListener: 1 nothing requested, 2 requesting, 3 loaded, 4 load
     * failed, 5 shown, 6 closed; showNativeAd maps each value to a reason code.
     */
    private int mCurrentNativeStatus = 1;

    /**
     * The holder class is initialized on first access, so the instance is created lazily and
     * exactly once under the JVM's class initialization guarantee.
     */
    public static NativeManager getInstance() {
        return OmHolder.INSTANCE;
    }

    public void setNativeAdLoadListener(NativeAdLoadListener loadListener) {
        this.mInterAdLoadListener = loadListener;
    }

    public void setNativeAdStateListener(NativeAdStateListener adStateListener) {
        this.mNativeAdStateListener = adStateListener;
    }

    /**
     * Steps run in order and stop early: without the implementation class nothing else happens,
     * and with an empty ID the ad type, init flag, implementation init and listener registration
     * are all skipped.
     */
    public void init(Activity mActivity) {
        try {
            nativeImplClass = Class.forName(INVOKE_CLASS_NAME);
            iNativeAd = (INativeAd) nativeImplClass.newInstance();
        } catch (Exception e) {
            log("NativeImpl reflection exception Exception = " + e.toString());
            return;
        }

        mNativeId = Util_CommPrefers.getAdNativeId();
        if (TextUtils.isEmpty(mNativeId)) {
            log("Native ad ID cannot be empty");
            return;
        }

        setAdType("native");
        // Set only after both checks pass; showNativeAd uses it to tell 3402 (initialized, never
        // loaded) from 3403 (not initialized).
        mInitAdStates = true;
        iNativeAd.init(mActivity, mNativeId);
        // Registering nativeListener is what lets implementation events drive the status fields
        // and reports.
        iNativeAd.setNativeManagerListener(nativeListener);
    }

    public void loadMaxNativeRecyclerView(Activity mActivity, int startPosition, int intervalCount, int loadAdCount, RecyclerView recyclerView, RecyclerView.Adapter regularAdapter) {
        if (iNativeAd != null) {
            iNativeAd.loadMaxNativeRecyclerView(mActivity, startPosition, intervalCount, loadAdCount, recyclerView, regularAdapter);
        }
    }

    /**
     * Returns -1 when no implementation exists, so callers must treat -1 as no mapping.
     */
    public int getMaxAdjustedPosition(int regularPosition, int intervalCount) {
        if (iNativeAd != null) {
            return iNativeAd.getMaxAdjustedPosition(regularPosition, intervalCount);
        }
        return -1;
    }

    public int getMaxOriginalPosition(int adjustedPosition, int intervalCount) {
        if (iNativeAd != null) {
            return iNativeAd.getMaxOriginalPosition(adjustedPosition, intervalCount);
        }
        return -1;
    }

    /**********
     * Common Native Ad Method Set
     ***********/
    // Loading and showing native ads
    public void loadNative(Activity mActivity, int paramsType) {
        // Load and show status inside the implementation is reset before each new load.
        if (iNativeAd != null) {
            iNativeAd.resetLoadAndShowStatus();
            iNativeAd.loadNative(mActivity, paramsType);
        }
    }

    /**
     * Returns 1 when the ad was ready and shown, otherwise the reason code chosen in showNativeAd.
     */
    public int showNative(Activity mActivity, String scenes, ViewGroup nativeContainer) {
        this.mScenes = scenes;
        log("Native ad triggered...");
        mRefAct = new WeakReference<>(mActivity);
        this.nativeContainer = nativeContainer;
        return showNativeAd(mActivity, scenes, nativeContainer, false, -1);
    }

    public void loadNativeForUnity(Activity activity, String adInfo) {
        if (iNativeAd != null) {
            mRefAct = new WeakReference<>(activity);
            iNativeAd.loadNativeForGame(activity, adInfo);
        }
    }

    public void showNativeForGame(Activity mActivity, String scenes) {
        this.mScenes = scenes;
        mRefAct = new WeakReference<>(mActivity);
        // Views are created and attached on the UI thread, so the container shared with the
        // callbacks is only built there.
        mActivity.runOnUiThread(() -> {
            if (mGameContainer == null) {
                // First call builds a FrameLayout with a white fill, 3-pixel white stroke and
                // 5-pixel corner radius, then caches it in mGameContainer.
                FrameLayout.LayoutParams rootParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                nativeContainer = new FrameLayout(mActivity);
                GradientDrawable drawable = new GradientDrawable();
                // Shape 0 is GradientDrawable.RECTANGLE.
                drawable.setShape(0);
                drawable.setCornerRadius(5);
                drawable.setStroke(3, Color.WHITE);
                drawable.setColor(Color.WHITE);
                nativeContainer.setBackground(drawable);
                nativeContainer.setLayoutParams(rootParam);
                mGameContainer = nativeContainer;
            } else {
                // Later calls reuse the cached container and drop the previous ad views before
                // showing again.
                nativeContainer = mGameContainer;
                nativeContainer.removeAllViews();
                // Detach the reused container from its previous parent
                if (nativeContainer.getParent() != null) {
                    ((ViewGroup) nativeContainer.getParent()).removeView(nativeContainer);
                }
            }
            // The match-parent params set when the container was built are replaced by these
            // wrap-content params anchored at bottom centre of the content view.
            FrameLayout.LayoutParams rootParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            rootParam.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            mActivity.addContentView(nativeContainer, rootParam);

            // Uses the non-template path; the return code is discarded, so callers get no ready or
            // reason result.
            showNativeAd(mActivity, scenes, nativeContainer, false, -1);
        });
    }


    // Loading and showing native templates
    private void loadAndShowNative(Activity activity, ViewGroup nativeContainer, boolean isNativeTemplate) {
        if (iNativeAd != null) {
            mRefAct = new WeakReference<>(activity);
            iNativeAd.loadAndShowNative(activity, nativeContainer, isNativeTemplate);
        }
    }

    public void loadNativeTemplate(Activity mActivity) {
        if (iNativeAd != null) {
            iNativeAd.resetLoadAndShowStatus();
            iNativeAd.loadNativeTemplate(mActivity);
        }
    }

    // Incoming native ad container; a new one is created when none is given
    public int showNativeTemplate(Activity mActivity, String scenes, ViewGroup nativeContainer, int gravity) {
        log("showNativeTemplate ad triggered...");
        this.mScenes = scenes;
        mRefAct = new WeakReference<>(mActivity);
        // A caller's container is used as is; otherwise a fresh full-width FrameLayout is created,
        // which is detached until showNativeAd attaches it in game mode.
        if (nativeContainer != null) {
            this.nativeContainer = nativeContainer;
        } else {
            FrameLayout.LayoutParams rootParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            this.nativeContainer = new FrameLayout(mActivity);
            this.nativeContainer.setLayoutParams(rootParam);
        }
        // The gravity value 0 means top, 1 centre and anything else bottom, applied only when
        // AdsCallbackCenter.isGame() is true.
        return showNativeAd(mActivity, scenes, this.nativeContainer, true, gravity);
    }

    // Hide ads, always on the main thread
    public void hideNative() {
        // Called off the main thread, this re-enters through the main looper.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            // The posted runnable calls this method again on the main thread, where the check
            // passes.
            new Handler(Looper.getMainLooper()).post(this::hideNative);
            return;
        }
        if (iNativeAd != null) {
            // The ad is hidden and then destroyed, in that order.
            iNativeAd.hideNative();
            iNativeAd.destroy();
        }
    }

    /*******
     *Native ad callback listener
     ********/
    NativeManagerListener nativeListener = new NativeManagerListener() {
        @Override
        public void onNativeRequest() {
            // Status 2 makes showNativeAd return 3410 or 3413 until the load result arrives.
            mCurrentNativeStatus = 2;
            Util_Loggers.LogE("Native requesting...");
            AdsManager.instance().baseReport("task", "request", true, thinkingTaskParams(null, "", defaultCode));
        }

        @Override
        public void onAdLoad(LtvBean bean, View view) {
            // Marks that a load has succeeded once, so later requests report 3413 rather than
            // 3410.
            mAdLastNativeStatus = AdLastStatus.LAST_LOADED;
            mCurrentNativeStatus = 3;
            Util_Loggers.LogE("Native loaded successfully...");
            if (mInterAdLoadListener != null) {
                mInterAdLoadListener.onLoaded(view);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "NATIVE_LOADED");
            AdsManager.instance().baseReport("task", "result", true, thinkingTaskParams(bean, "", defaultCode));
        }

        @Override
        public void onLoadFailed(int code, String msg) {
            mAdLastNativeStatus = AdLastStatus.LAST_NO_FILL;
            mCurrentNativeStatus = 4;
            Util_Loggers.LogE("Native loading failed msg = " + msg);
            // Clearing the views is posted to the main looper so the container is only touched on
            // the main thread whatever thread delivers the callback.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (nativeContainer != null) {
                    nativeContainer.removeAllViews();
                }
            });
            if (mInterAdLoadListener != null) {
                mInterAdLoadListener.onLoadFailed(code, msg);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "NATIVE_FAILED");
            // The failure message goes into the report as "errorcode".
            AdsManager.instance().baseReport("task", "result", false, thinkingTaskParams(null, msg, defaultCode));
        }

        @Override
        public void onNativeImpression(LtvBean bean) {
            Util_Loggers.LogE("Native display ");
            // Status 5 makes showNativeAd return 3420 while the ad is on screen.
            mCurrentNativeStatus = 5;
            if (mNativeAdStateListener != null) {
                mNativeAdStateListener.onOpen();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "NATIVE_OPEN");
            AdsManager.instance().baseReport("show", "impression", true, thinkingTaskParams(bean, "", defaultCode));
        }

        @Override
        public void onPlayFailed(String code, String msg) {
            Util_Loggers.LogE("Native play failed " + code);
            if (mNativeAdStateListener != null) {
                mNativeAdStateListener.onPlayFailed(code);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "NATIVE_PLAY_FAILED");
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", AdType);
                jsonObject.put("errorcode", code);
                jsonObject.put("scenes", msg);
                jsonArray.put(jsonObject);
            } catch (Exception ignored) {
            }
            AdsManager.instance().baseReport("task", "error", false, jsonArray.toString());
        }

        @Override
        public void onClick(LtvBean bean) {
            Util_Loggers.LogE("Native ad clicked");
            if (mNativeAdStateListener != null) {
                mNativeAdStateListener.onClick();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "NATIVE_CLICK");
            AdsManager.instance().baseReport("click", "adclick", true, thinkingTaskParams(bean, "", defaultCode));
        }

        @Override
        public void onClose(LtvBean bean) {
            Util_Loggers.LogE("Native ad ended..");
            // Status 6 makes showNativeAd return 3431 until a new request moves it back to 2.
            mCurrentNativeStatus = 6;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (nativeContainer != null) {
                    nativeContainer.removeAllViews();
                }
            });
            if (mNativeAdStateListener != null) {
                mNativeAdStateListener.onClose();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "NATIVE_CLOSE");
            AdsManager.instance().baseReport("task", "adclose", true, thinkingTaskParams(bean, "", defaultCode));
        }

        @Override
        public void onAdUserLtv(LtvBean ltvBean) {
            // Revenue data is passed on to AdsManager without any change to status.
            AdsManager.instance().onUserLtvEvent(ltvBean);
        }
    };

    /**
     * Thinking task reporting additional parameters
     */
    private String thinkingTaskParams(LtvBean ltvBean, String code, int nativeCode) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            if (ltvBean != null) {
                if (!TextUtils.isEmpty(ltvBean.getNetworkName())) {
                    jsonObject.put("ad_network_name", ltvBean.getNetworkName());
                }
                if (!TextUtils.isEmpty(ltvBean.getPolymericNetwork())) {
                    jsonObject.put("polymeric_network", ltvBean.getPolymericNetwork());
                }
                if (!TextUtils.isEmpty(ltvBean.getAdUnitId())) {
                    jsonObject.put("instance_id", ltvBean.getAdUnitId());
                }
                if (!TextUtils.isEmpty(ltvBean.getPlacementId())) {
                    jsonObject.put("placement_id", ltvBean.getPlacementId());
                }
                if (ltvBean.getEcpm() > 0) {
                    jsonObject.put("ecpm", ltvBean.getEcpm());
                }
            }
            if (!TextUtils.isEmpty(code)) {
                jsonObject.put("errorcode", code);
            }
            if (!TextUtils.isEmpty(mScenes)) {
                jsonObject.put("scenes", mScenes);
            }
            if (nativeCode != defaultCode) {
                jsonObject.put("code", nativeCode);
                jsonObject.put("code_sdk", nativeCode + "");
            }
            jsonObject.put("ad_type", "native");
        } catch (Exception e) {
            // Keys added before the exception stay in the object, and the array is still returned.
            log("ThinkingTaskArgs == Extension parameter exception");
        }
        jsonArray.put(jsonObject);
        return jsonArray.toString();
    }

    /**
     * Always reports a trigger first; when the implementation is ready it reports ready and shows,
     * returning 1, otherwise it maps mCurrentNativeStatus to a reason, reports not ready with that
     * code, and returns it.
     */
    private int showNativeAd(Activity activity, String scenes, ViewGroup nativeContainer, boolean isNativeTemplate, int gravity) {
        this.mScenes = scenes;
        //SDK triggered ad request
        AdsManager.instance().baseReport("task", "trigger", true, thinkingTaskParams(null, "", defaultCode));

        if (iNativeAd != null && iNativeAd.isReady()) {
            AdsManager.instance().baseReport("task", "ready", true, thinkingTaskParams(null, "", defaultCode));
            if (isNativeTemplate) {
                // The template path runs later on the UI thread, so 1 is returned before the ad is
                // actually shown.
                activity.runOnUiThread(() -> {
                    if (AdsCallbackCenter.isGame()) {
                        FrameLayout.LayoutParams rootParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        rootParam.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        // Bottom centre is the default; 0 moves it to top centre and 1 to the
                        // centre.
                        if (gravity == 0) {
                            rootParam.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        } else if (gravity == 1) {
                            rootParam.gravity = Gravity.CENTER;
                        }
                        // addContentView fails if the container already has a parent, so a
                        // container passed again, or already in a layout, is taken out first.
                        if (nativeContainer.getParent() != null) {
                            ((ViewGroup) nativeContainer.getParent()).removeView(nativeContainer);
                        }
                        // In game mode the container is added over the activity content; otherwise
                        // the caller is expected to have placed it in a layout.
                        activity.addContentView(nativeContainer, rootParam);
                    }
                    iNativeAd.showNativeTemplate(activity, scenes, nativeContainer);
                });
            } else {
                // Non-template ads are shown directly on the calling thread.
                iNativeAd.showNative(activity, scenes, nativeContainer);
            }
            return 1;
        }

        //Various Non-Ready States in Showing Interfaces
        int reason;
        switch (mCurrentNativeStatus) {
            case 1:
                if (mInitAdStates) {
                    log("Ad initialization successful, load method not called");
                    // 3402 means init succeeded but no load has started; 3403 means init did not
                    // complete.
                    reason = 3402;
                } else {
                    reason = 3403;
                }
                break;
            case 2:
                switch (mAdLastNativeStatus) {
                    case LAST_DEFAULT:
                        log("First native ad requesting...");
                        reason = 3410;
                        break;
                    default:
                        log("Non-first native ad requesting...");
                        reason = 3413;
                        break;
                }
                break;
            case 3:
                log("Aggregated ads loaded successfully, actual isReady is false");
                // Loaded but not ready: a combined load-and-show is started on the same container,
                // yet the call still reports and returns 3440.
                loadAndShowNative(activity, nativeContainer, isNativeTemplate);
                reason = 3440;
                break;
            case 4:
                log("Native ad no fill, next ad not requested");
                reason = 3450;
                break;
            case 5:
                log("Native ad is playing...");
                reason = 3420;
                break;
            case 6:
                log("Native ad closed, next ad not requested...");
                reason = 3431;
                break;
            default:
                // Any status outside 1 to 6 falls back to 3490.
                reason = 3490;
                break;
        }
        AdsManager.instance().baseReport("task", "ready", false, thinkingTaskParams(null, "", reason));
        return reason;
    }

    private static final class OmHolder {
        /**
         * Built when OmHolder is first loaded, which happens inside getInstance.
         */
        private static final NativeManager INSTANCE = new NativeManager();
    }
}
