/*
 * Loads a banner implementation by reflection and places and reloads it inside an activity.
 * showBanner(boolean, ...) stores its position and style arguments, then passes the mIsLoadAd gate
 * so only one load runs until a hide, failure or close reopens it. It builds the container on the
 * UI thread and hands off to showBanner(ViewGroup, ...), which calls loadBanner. Load events reach
 * the listener field, which forwards them to the optional state listener, AdsCallbackCenter and
 * AdsManager reports. When retry is enabled and ads are not hidden, a failure schedules a reload 5
 * seconds later, for at most 10 attempts in a row.
 */
package com.qq.control.banner;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.control.Interface.BannerAdListener;
import com.qq.control.Interface.BannerAdStateListener;
import com.qq.control.Interface.IBannerAd;
import com.qq.control.Interface.INativeBanner;
import com.qq.control.adsmanager.AdParams;
import com.qq.control.adsmanager.AdsManager;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.Util_WorkExecutor;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description banner广告
 */


public class BannerWrapper extends AdParams implements INativeBanner {

    private Class bannerClass = null;
    /**
     * Stays null if reflection in init fails; later calls then dereference it.
     */
    private IBannerAd iBannerAd;
    private WeakReference<Activity> mRefAct;
    private String mBannerId;
    private ViewGroup bannerContainer;
    private boolean mIsHide;
    /**
     * Consecutive retry count: onLoaded resets it to 0, and onTimeLoadBanner stops scheduling once
     * it reaches 10.
     */
    private int mCurrentRequestCount;
    private BannerAdStateListener mBannerAdStateListener;
    private String mCollapsible;
    private String mColorString;
    private boolean mIsTop;
    /**
     * Starts true so the first showBanner passes the compareAndSet. Hide, failure and close set it
     * back to true.
     */
    private AtomicBoolean mIsLoadAd = new AtomicBoolean(true);
    private static final String INVOKE_CLASS_NAME = "com.qq.ads.bannerad.BannerImpl";

    public BannerWrapper(Activity activity, String bannerId) {
        init(activity, bannerId);
    }

    /**
     * The listener is attached before the id check, so an empty id only logs here;
     * showBanner(ViewGroup, ...) is what refuses to load.
     */
    public void init(Activity activity, String bannerId) {
        try {
            bannerClass = Class.forName(INVOKE_CLASS_NAME);
            iBannerAd = (IBannerAd) bannerClass.newInstance();
        } catch (Exception e) {
            log(" BannerInstance reflection exception Exception = " + e.toString());
            return;
        }
        iBannerAd.setBannerListener(listener);
        setAdType("banner");
        mRefAct = new WeakReference<>(activity);
        mBannerId = bannerId;
        if (TextUtils.isEmpty(mBannerId)) {
            log("banner id cannot be empty");
            return;
        }
        log("bannerid=====" + mBannerId);
    }


    private final BannerAdListener listener = new BannerAdListener() {
        @Override
        public void onLoaded() {
            if (mBannerAdStateListener != null) {
                mBannerAdStateListener.onLoaded();
            }
            // Resets the retry budget so it applies to each run of consecutive failures rather
            // than the wrapper's lifetime.
            mCurrentRequestCount = 0;
        }

        @Override
        public void onError(String errorCode, String errorDescription) {
        }

        @Override
        public void onFailed(String errorMessage) {
            if (mBannerAdStateListener != null) {
                mBannerAdStateListener.onFailed(errorMessage);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "BANNER_FAILED");
            // Reopens the gate so the scheduled retry's showBanner can pass compareAndSet.
            mIsLoadAd.set(true);
            // Retries only when the config switch is on and AdsManager reports ads are not hidden.
            if (ConfigurationList.getJsonRootBean().isBannerRetry() && !AdsManager.instance().ismIsHide()) {
                onTimeLoadBanner();
                log("banner ad loading failed, retry switch is enabled");
            } else {
                log("banner ad loading failed, retry switch is disabled");
            }
        }

        @Override
        public void onClick() {
            if (mBannerAdStateListener != null) {
                mBannerAdStateListener.onClick();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "BANNER_CLICK");
            // With an empty error code the payload holds only ad_type, e.g.
            // [{"ad_type":"banner"}].
            AdsManager.instance().baseReport("click", "adclick", true, thinkingTaskParams(""));
        }

        @Override
        public void onImpression(LtvBean bean) {
            if (mBannerAdStateListener != null) {
                mBannerAdStateListener.onImpression();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "BANNER_IMPRESSION");
            AdsManager.instance().baseReport("show", "impression", true, thinkingTaskParams(""));
        }

        @Override
        public void onClose() {
            // Reopens the gate so the next showBanner(boolean, ...) starts a fresh load.
            mIsLoadAd.set(true);
            if (mBannerAdStateListener != null) {
                mBannerAdStateListener.onClose();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "BANNER_CLOSE");

        }

        @Override
        public void onAdUserLtv(LtvBean bean) {
            AdsManager.instance().onUserLtvEvent(bean);
        }
    };

    public void setmCurrentRequestCount(int mCurrentRequestCount) {
        this.mCurrentRequestCount = mCurrentRequestCount;
    }


    /**
     * The count is incremented on the worker thread after the 5-second delay. The hidden state is
     * checked again on the UI thread because it may have changed while waiting. Example: at count
     * 9 a retry is scheduled and the count becomes 10; the next failure logs and stops.
     */
    void onTimeLoadBanner() {
        log("Delay 5 seconds to load banner ad..." + mCurrentRequestCount);
        if (mCurrentRequestCount < 10) {
            Util_WorkExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mCurrentRequestCount++;
                    mRefAct.get().runOnUiThread(() -> {
                        if (AdsManager.instance().ismIsHide()) {
                            return;
                        }
                        hideForRefresh();
                        showBanner(mIsTop, mCollapsible, mColorString);
                    });
                }
            }, 5L, TimeUnit.SECONDS);
        } else {
            log("Delay 5 seconds to load banner ad for ten times, no longer loading..." + mCurrentRequestCount);
        }

    }


    /**
     * Arguments are stored before the gate check so retries reuse the last position and style even
     * if this call is skipped.
     */
    public void showBanner(final boolean isTop, final String collapsible, final String colorString) {
        mIsTop = isTop;
        mCollapsible = collapsible;
        mColorString = colorString;

        if (mIsLoadAd.compareAndSet(true, false)) {
            mRefAct.get().runOnUiThread(() -> {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                if (mIsTop) {
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                } else {
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                }
                // The container is created once and reused; its own layout params are set only
                // here. In game mode the params are passed again through addContentView.
                if (bannerContainer == null) {
                    bannerContainer = new FrameLayout(mRefAct.get());
                    bannerContainer.setLayoutParams(layoutParams);
                }

                bannerContainer.setVisibility(View.VISIBLE);
                if (AdsCallbackCenter.isGame()) {
                    // A view can have only one parent, so it is detached before being re-added to
                    // the content view. Otherwise Android throws IllegalStateException.
                    if (bannerContainer.getParent() != null) {
                        ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
                    }

                    mRefAct.get().addContentView(bannerContainer, layoutParams);
                }
                showBanner(bannerContainer, mCollapsible, mColorString);
            });
        }

    }

    @Override
    public void showBanner(ViewGroup layout, String collapsible, String colorString) {
        if (TextUtils.isEmpty(mBannerId)) {
            log("banner id cannot be empty");
            return;
        }
        // Replaces the stored container with the caller's layout, so hideBanner and hideForRefresh
        // act on this view.
        bannerContainer = layout;
        log("banner loading...");
        iBannerAd.loadBanner(mRefAct.get(), mBannerId, bannerContainer, collapsible, colorString);
    }

    @Override
    public void showBanner(ViewGroup viewGroup, BannerAdStateListener bannerAdStateListener, String collapsible, String colorString) {
        // Kept for all later callbacks, including those of loads started by retries.
        mBannerAdStateListener = bannerAdStateListener;
        showBanner(viewGroup, collapsible, colorString);
    }

    @Override
    public void hideBanner() {
        // Reposts itself to the main thread because the view changes below must run there.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            mRefAct.get().runOnUiThread(() -> {
                hideBanner();
            });
            return;
        }
        mIsLoadAd.set(true);
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
            // Nulling the container makes the next showBanner(boolean, ...) build a new
            // FrameLayout. hideForRefresh keeps it instead so the retry reuses it.
            bannerContainer = null;
        }
        iBannerAd.hideBanner();
    }

    private void hideForRefresh() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            mRefAct.get().runOnUiThread(() -> {
                hideForRefresh();
            });
            return;
        }
        mIsLoadAd.set(true);
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        iBannerAd.hideBanner();
    }

    /**
     * Builds a one-element JSON array, adding errorcode only when non-empty. If put throws, the
     * exception is logged and the partly filled object is still added.
     */
    private String thinkingTaskParams(String errorCode) {
        JSONArray jsonArray = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            if (!TextUtils.isEmpty(errorCode)) {
                object.put("errorcode", errorCode);
            }
            object.put("ad_type", AdType);
        } catch (Exception e) {
            log("ThinkingTaskArgs == extended parameters exception");
        }
        jsonArray.put(object);
        return jsonArray.toString();
    }

}
