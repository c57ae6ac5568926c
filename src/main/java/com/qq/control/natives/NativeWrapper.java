/*
 * Wraps a native-ad implementation that init creates at runtime from a class name. Load, show,
 * hide, eCPM and list-position calls are forwarded to it, and fallback values are returned when it
 * could not be created. Events from the implementation arrive through nativeListener. Each event
 * updates a numeric status and a previous-cycle status, clears the ad container on failure or
 * close, notifies the app listener, posts a message through AdsCallbackCenter and sends an
 * AdsManager report. Every show or trigger call first reports a trigger. It then either shows the
 * ad or reports a not-ready code derived from those two statuses. Report payloads come from
 * thinkingTaskParams as a one-element JSON array.
 */
package com.qq.control.natives;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.qq.control.Interface.INativeAd;
import com.qq.control.Interface.INativeCreater;
import com.qq.control.Interface.NativeAdListener;
import com.qq.control.Interface.NativeManagerListener;
import com.qq.control.adsmanager.AdLastStatus;
import com.qq.control.adsmanager.AdParams;
import com.qq.control.adsmanager.AdsManager;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeWrapper extends AdParams implements INativeCreater {
    /**
     * Set only after the implementation instance exists. It lets status 1 tell "created but never
     * loaded" (3402) apart from "creation failed" (3403).
     */
    private boolean mInitAdStates; // Initialization ad
    /**
     * Null when the class lookup or instantiation failed; every forwarding method checks it before
     * use.
     */
    private INativeAd iNativeAd;
    /**
     * Resolved with Class.forName in init. If the class is absent or cannot be instantiated,
     * iNativeAd stays null.
     */
    private final static String INVOKE_CLASS_NAME = "com.qq.ads.natives.NativeImpl";
    /**
     * Optional app listener; every callback checks it for null before calling it.
     */
    private NativeAdListener mNativeListener;
    /**
     * Latest scene given to a show or trigger call. The load, failure, impression, click and close
     * reports reuse it, because those callbacks carry no scene of their own.
     */
    private String mScenes;
    /**
     * Stays LAST_DEFAULT until the first load result. While a request is running (status 2), it
     * separates a first request (3410) from a later one (3413).
     */
    private AdLastStatus mAdLastNativeStatus = AdLastStatus.LAST_DEFAULT; // Previous cycle ad status
    private Class nativeClass = null;
    /**
     * Starts at 1 and changes only inside nativeListener. A request sets 2, a load 3, a failure 4,
     * an impression 5 and a close 6.
     */
    private int mCurrentNativeStatus = 1; // Ad current status
    /**
     * Container of the latest template show, or the caller's container. The failure and close
     * callbacks clear its children.
     */
    private ViewGroup nativeContainer;

    /**
     * All setup happens in init, so the wrapper forwards calls as soon as it is constructed.
     */
    public NativeWrapper(Activity activity, String adjustConfig) {
        init(activity, adjustConfig);
    }

    @Override
    public void setNativeListener(NativeAdListener listener) {
        mNativeListener = listener;
    }

    @Override
    public void loadMaxNativeRecyclerView(Activity activity, int adType, int positionMulit, int adPosition, RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        // Does nothing when no implementation exists; the recycler view is left untouched.
        if (iNativeAd != null)
            iNativeAd.loadMaxNativeRecyclerView(activity, adType, positionMulit, adPosition, recyclerView, adapter);
    }

    @Override
    public int getMaxAdjustedPosition(int positionMulit, int position) {
        // Returns -1 when no implementation exists, so callers must treat -1 as "no mapping".
        if (iNativeAd != null) {
            return iNativeAd.getMaxAdjustedPosition(positionMulit, position);
        }
        return -1;
    }

    /**
     * Same fallback as getMaxAdjustedPosition: -1 without an implementation.
     */
    @Override
    public int getMaxOriginalPosition(int positionMulit, int position) {
        if (iNativeAd != null) {
            return iNativeAd.getMaxOriginalPosition(positionMulit, position);
        }
        return -1;
    }

    /**
     * Init ad
     *
     * @param activity  activity
     * @param adjustConfig adjust config
     */
    @Override
    public void init(Activity activity, String adjustConfig) {
        // Any exception here returns early, including a missing class, a failed instantiation or a
        // failed cast. mInitAdStates then stays false and iNativeAd null.
        try {
            nativeClass = Class.forName(INVOKE_CLASS_NAME);
            iNativeAd = (INativeAd) nativeClass.newInstance();
        } catch (Exception e) {
            log("NativeImpl reflection exception Exception = " + e.getMessage());
            return;
        }
        mInitAdStates = true;
        // Sets the ad type inherited from AdParams before the implementation is initialized.
        setAdType("native");

        // The listener is attached only after init returns, so nativeListener sees only events
        // raised after this point.
        iNativeAd.init(activity, adjustConfig);
        iNativeAd.setNativeManagerListener(nativeListener);
    }


    /**
     * Load native ad
     *
     * @param activity
     * @param NativeAdType
     */
    @Override
    public void loadNative(Activity activity, int NativeAdType) {
        // Without an implementation the load fails at once through loadNativeAdReport. The app
        // listener and the report both see a failed result instead of an exception.
        if (iNativeAd == null) {
            // Please initialize first
            loadNativeAdReport();
            return;
        }
        iNativeAd.loadNative(activity, NativeAdType);
    }

    /**
     * Show native ad
     *
     * @param activity    activity
     * @param scenes      scenes
     * @param adContainer ad container
     */
    @Override
    public void showNative(Activity activity, String scenes, ViewGroup adContainer) {
        mScenes = scenes;
        log("showNative ad triggered...");
        mScenes = scenes;
        // false selects the implementation's plain showNative path rather than its template path.
        showNativeAd(activity, scenes, adContainer,false);
    }

    /**
     * Reports the trigger and the current readiness for the scene
     *
     * @param scenes scenes
     */
    @Override
    public void showNativeTrigger(String scenes) {
        mScenes = scenes;
        // The trigger report is always sent first, whatever the readiness. This method reports
        // like showNativeAd but never displays anything.
        AdsManager.instance().baseReport("task", "trigger", true, thinkingTaskParams(null, "", defaultCode, scenes));
        int code;
        // Implementation readiness wins over mCurrentNativeStatus. Status 3 reaches the switch
        // only when a load was seen but isReady is false, which gives 3440.
        if (iNativeAd != null && iNativeAd.isReady()) {
            AdsManager.instance().baseReport("task", "ready", true, thinkingTaskParams(null, "", defaultCode, scenes));
        } else {
            // Example: after one successful load a new request starts. Status is 2 and the
            // previous status is LAST_LOADED, so the code is 3413.
            switch (mCurrentNativeStatus) {
                case 1: // Not initialized
                    if (mInitAdStates) {
                        log("Ad initialization successful, load method not called");
                        code = 3402;
                    } else {
                        code = 3403;
                    }
                    break;
                case 2: // Ad loading
                    if (mAdLastNativeStatus == AdLastStatus.LAST_DEFAULT) {
                        log("First native ad requesting...");
                        code = 3410;
                    } else {
                        log("Non-first native ad requesting...");
                        code = 3413;
                    }
                    break;
                case 3: // Ad loaded successfully
                    log("Aggregated ads loaded successfully, actual isReady is false");
                    code = 3440;
                    break;
                case 4: // Ad load failed
                    log("Native ad no fill, next ad not requested");
                    code = 3450;
                    break;
                case 5: // Ad playing
                    log("Native ad is playing...");
                    code = 3420;
                    break;
                case 6: // Ad closed
                    log("Native ad closed, next ad not requested...");
                    code = 3431;
                    break;
                default:
                    code = 3490;
                    break;
            }
            // thinkingTaskParams adds the code under "code" and "code_sdk" when it differs from
            // defaultCode.
            AdsManager.instance().baseReport("task", "ready", false, thinkingTaskParams(null, "", code, scenes));
        }
    }

    /**
     * Load native template ad
     *
     * @param activity activity
     */
    @Override
    public void loadNativeTemplate(Activity activity) {
        if (iNativeAd == null) {
            // Please initialize first
            loadNativeAdReport();
            return;
        }
        iNativeAd.loadNativeTemplate(activity);
    }

    /**
     * Show MAX native template in a new container added to the activity content
     *
     * @param activity    activity
     * @param scenes      scenes
     * @param height      container height
     * @param nativePosition "0" top, "1" center, otherwise bottom
     */
    @Override
    public void showMaxNativeTemplate(Activity activity, String scenes, String height, String nativePosition) {
        mScenes = scenes;
        // The container is created on the calling thread but attached on the UI thread. The field
        // is set at once so the failure and close callbacks can clear it.
        FrameLayout container = new FrameLayout(activity);
        nativeContainer = container;

        activity.runOnUiThread(() -> {
            // height must be a decimal integer string, used as pixels. A non-numeric value throws
            // inside the UI runnable.
            int mheight = Integer.parseInt(height);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mheight);
            // Bottom-centred by default. "0" moves it to the top and "1" centres it; any other
            // value, such as "2", keeps the bottom.
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            if (nativePosition.equals("0")) {
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            }else if (nativePosition.equals("1")) {
                layoutParams.gravity = Gravity.CENTER;
            }
            // Each call builds and adds a new FrameLayout over the activity's existing content.
            activity.addContentView(container, layoutParams);
            // true routes to the implementation's template show.
            showNativeAd(activity, scenes, container, true);
        });
    }

    /**
     * Show native template
     *
     * @param activity    activity
     * @param scenes      scenes
     * @param adContainer ad container
     */
    @Override
    public void showNativeTemplate(Activity activity, String scenes, ViewGroup adContainer) {
        mScenes = scenes;
        log("showNativeTemplate ad triggered...");
        mScenes = scenes;
        // A caller container is reused as is. Otherwise a full-width, wrap-height frame is built,
        // and this method attaches it only in the game branch below.
        if (adContainer != null){
            nativeContainer = adContainer;
        }else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nativeContainer = new FrameLayout(activity);
            nativeContainer.setLayoutParams(params);
        }
        // These centred, wrap-size params are used only when the container is re-added in games.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        activity.runOnUiThread(() -> {
            if (AdsCallbackCenter.isGame()){
                // In games, re-attach the container to the activity content
                if (nativeContainer.getParent()!= null){
                    ((ViewGroup) nativeContainer.getParent()).removeView(nativeContainer);
                }
                // The view is detached from any parent first because adding a view that already
                // has a parent throws IllegalStateException. Outside games the container is not
                // attached here.
                activity.addContentView(nativeContainer, params);
            }
            // This receives nativeContainer, which is the caller's adContainer or the one built here.
            showNativeAd(activity, scenes, nativeContainer, true);
        });
    }

    @Override
    public void hideNative() {
        // Hiding is forwarded only; mCurrentNativeStatus is not changed.
        if (iNativeAd != null)
            iNativeAd.hideNative();
    }

    @Override
    public boolean getNativeLoadStates() {
        // Answers from the implementation's readiness, not from mCurrentNativeStatus.
        if (iNativeAd != null)
            return iNativeAd.isReady();
        return false;
    }

    @Override
    public double getEcpm() {
        // 0 when no implementation exists.
        if (iNativeAd != null) return iNativeAd.getEcpm();
        return 0;
    }

    @Override
    public int getCurrentNativeStatus() {
        // Raw status number; see the meanings noted on mCurrentNativeStatus.
        return mCurrentNativeStatus;
    }

    /**
     * Registered with the implementation in init. Every callback updates state first, then
     * notifies the app listener, then AdsCallbackCenter, then reports.
     */
    NativeManagerListener nativeListener = new NativeManagerListener() {

        @Override
        public void onNativeRequest() {
            // Set on every request. The request report carries an empty scene rather than mScenes.
            mCurrentNativeStatus = 2;
            Util_Loggers.LogE("Native requesting...");
            AdsManager.instance().baseReport("task", "request", true, thinkingTaskParams(null, "", defaultCode, ""));
        }

        @Override
        public void onAdLoad(LtvBean response, View view) {
            // Marks that a cycle has finished with a load, so the next request counts as
            // non-first.
            mAdLastNativeStatus = AdLastStatus.LAST_LOADED;
            mCurrentNativeStatus = 3;
            Util_Loggers.LogE("Native loaded successfully...");
            if (mNativeListener != null) {
                mNativeListener.onAdLoad(view);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "NATIVE_LOADED");
            AdsManager.instance().baseReport("task", "result", true, thinkingTaskParams(response, "", defaultCode, mScenes));
        }


        @Override
        public void onLoadFailed(int code, String errorMsg) {
            // LAST_NO_FILL also makes the next request count as non-first.
            mAdLastNativeStatus = AdLastStatus.LAST_NO_FILL;
            mCurrentNativeStatus = 4;
            Util_Loggers.LogE("Native loading failed msg = " + errorMsg);
            // Posted to the main looper so the views are cleared on the UI thread whatever thread
            // delivers this callback. It runs after the rest of this method.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (nativeContainer != null)nativeContainer.removeAllViews();
            });
            if (mNativeListener != null) {
                mNativeListener.onLoadFailed(errorMsg);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "NATIVE_FAILED");
            // The error message is placed under "errorcode"; no network fields are added since no
            // response is given.
            AdsManager.instance().baseReport("task", "result", false, thinkingTaskParams(null, errorMsg, defaultCode, mScenes));
        }

        @Override
        public void onNativeImpression(LtvBean response) {
            // Only the current status changes; mAdLastNativeStatus keeps its last load result.
            mCurrentNativeStatus = 5;
            if (mNativeListener != null) {
                mNativeListener.onImpression();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "NATIVE_OPEN");
            AdsManager.instance().baseReport("show", "impression", true, thinkingTaskParams(response, "", defaultCode, mScenes));
        }

        @Override
        public void onPlayFailed(String errorMsg, String scenes) {
            // Leaves both statuses unchanged and keeps the container's views.
            Util_Loggers.LogE("Native play failed " + errorMsg);
            if (mNativeListener != null) {
                mNativeListener.onPlayFailed(scenes);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "NATIVE_PLAY_FAILED");
            // The payload is built inline with the scene passed in, not mScenes, and with no
            // network fields or code.
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", AdType);
                jsonObject.put("errorcode", errorMsg);
                jsonObject.put("scenes", scenes);
                jsonArray.put(jsonObject);
            } catch (Exception e) {
            }
            AdsManager.instance().baseReport("task", "error", false, jsonArray.toString());
        }

        @Override
        public void onClick(LtvBean response) {
            // A click changes no status.
            Util_Loggers.LogE("Native ad clicked");
            if (mNativeListener != null) {
                mNativeListener.onClick();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "NATIVE_CLICK");
            AdsManager.instance().baseReport("click", "adclick", true, thinkingTaskParams(response, "", defaultCode, mScenes));
        }

        @Override
        public void onClose(LtvBean response) {
            // Only the current status becomes 6. The previous-cycle status is kept, so the next
            // request is first or non-first according to the last load result.
            mCurrentNativeStatus = 6;
            Util_Loggers.LogE("Native ad ended..");
            // Cleared on the UI thread for the same reason as in onLoadFailed.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (nativeContainer != null)nativeContainer.removeAllViews();
            });
            if (mNativeListener != null) {
                mNativeListener.onClose();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "NATIVE_CLOSE");
            AdsManager.instance().baseReport("task", "adclose", true, thinkingTaskParams(response, "", defaultCode, mScenes));
        }

        @Override
        public void onAdUserLtv(LtvBean response) {
            // LTV data goes straight to AdsManager, with no status change and no app-listener
            // call.
            AdsManager.instance().onUserLtvEvent(response);
        }

    };

    /**
     * Each field is added only when present. Example: a null response, an empty error, a code of
     * 3402 that differs from defaultCode and the scene "menu" give a single object with code 3402,
     * code_sdk "3402", scenes "menu" and ad_type.
     */
    private String thinkingTaskParams(LtvBean baseModel, String errorMsg, int code, String scences) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            if (baseModel != null) {
                if (!TextUtils.isEmpty(baseModel.getNetworkName())) {
                    jsonObject.put("ad_network_name", baseModel.getNetworkName());
                }

                if (!TextUtils.isEmpty(baseModel.getPolymericNetwork())) {
                    jsonObject.put("polymeric_network", baseModel.getPolymericNetwork());
                }

                if (!TextUtils.isEmpty(baseModel.getAdUnitId())) {
                    jsonObject.put("instance_id", baseModel.getAdUnitId());
                }

                if (!TextUtils.isEmpty(baseModel.getPlacementId())) {
                    jsonObject.put("placement_id", baseModel.getPlacementId());
                }

                // Zero or negative eCPM values are left out.
                if (baseModel.getEcpm() > 0) {
                    jsonObject.put("ecpm", baseModel.getEcpm());
                }
            }

            if (!TextUtils.isEmpty(errorMsg)) {
                jsonObject.put("errorcode", errorMsg);
            }

            // defaultCode means "no code", and callers pass it for trigger, request and result
            // reports.
            if (code != defaultCode) {
                jsonObject.put("code", code);
                //埋点上报字段
                jsonObject.put("code_sdk", String.valueOf(code));
            }

            if (!TextUtils.isEmpty(scences)) {
                jsonObject.put("scenes", scences);
            }
            // ad_type is always put, so even an empty call produces a one-field object.
            jsonObject.put("ad_type", AdType);
        } catch (Exception e) {
            // Fields put before the exception are kept, and the array is still returned.
            log("ThinkingTaskArgs == Extension parameter exception");
        }
        jsonArray.put(jsonObject);
        return jsonArray.toString();
    }

    /**
     * Used only when no implementation exists. The failure is reported with an empty scene and the
     * app listener gets the same message.
     */
    private void loadNativeAdReport() {
        if (mNativeListener != null) {
            mNativeListener.onLoadFailed("Native ad loading failed, please initialize ad first");
        }
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "NATIVE_FAILED");
        AdsManager.instance().baseReport("task", "result", false,
                thinkingTaskParams(null, "Native ad loading failed, please initialize ad first", defaultCode, ""));
    }

    /**
     * Shared by showNative, showMaxNativeTemplate and showNativeTemplate; isTemplate picks the
     * implementation's show method.
     */
    private void showNativeAd(Activity activity, String scenes, ViewGroup adContainer, boolean isTemplate) {
        mScenes = scenes;
        // Trigger first, then a ready or not-ready report, so every show attempt yields two
        // reports.
        AdsManager.instance().baseReport("task", "trigger", true, thinkingTaskParams(null, "", defaultCode, scenes));
        int code;
        if (iNativeAd != null && iNativeAd.isReady()) {
            AdsManager.instance().baseReport("task", "ready", true, thinkingTaskParams(null, "", defaultCode, scenes));
            if (isTemplate){
                iNativeAd.showNativeTemplate(activity, scenes, adContainer);
            }else {
                iNativeAd.showNative(activity, scenes, adContainer);
            }
        } else {
            // Example: creation failed, so iNativeAd is null and status stays 1 with mInitAdStates
            // false, which gives 3403. After a successful init with no load call, the code is
            // 3402.
            switch (mCurrentNativeStatus) {
                case 1: // Not initialized
                    if (mInitAdStates) {
                        log("Ad initialization successful, load method not called");
                        code = 3402;
                    } else {
                        code = 3403;
                    }
                    break;
                case 2: // Ad loading
                    if (mAdLastNativeStatus == AdLastStatus.LAST_DEFAULT) {
                        log("First native ad requesting...");
                        code = 3410;
                    } else {
                        log("Non-first native ad requesting...");
                        code = 3413;
                    }
                    break;
                case 3: // Ad loaded successfully
                    log("Aggregated ads loaded successfully, actual isReady is false");
                    code = 3440;
                    break;
                case 4: // Ad load failed
                    log("Native ad no fill, next ad not requested");
                    code = 3450;
                    break;
                case 5: // Ad playing
                    log("Native ad is playing...");
                    code = 3420;
                    break;
                case 6: // Ad closed
                    log("Native ad closed, next ad not requested...");
                    code = 3431;
                    break;
                default:
                    code = 3490;
                    break;
            }
            // No ad is shown on this path and the app listener is not called; only the not-ready
            // report is sent.
            AdsManager.instance().baseReport("task", "ready", false, thinkingTaskParams(null, "", code, scenes));
        }
    }
}
