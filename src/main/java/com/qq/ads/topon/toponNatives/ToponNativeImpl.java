/*
 * Loads and shows TopOn native ads through the brilano SDK and reports each stage to a
 * NativeManagerListener. loadNativeForGame maps a type code to a layout. loadNativeRequest
 * inflates that layout into an ATNativeAdView and starts an ATNative request, whose load callback
 * hands an assembled LtvBean and the view to the listener. showNative or showNativeTemplate then
 * stores the scene and container and, on the UI thread, calls showAd once isReady reports a cached
 * ad; showAd binds, renders, attaches and prepares it. hideNative and destroy tear the shown ad
 * down, while isBannerShow is shared state that switches both sizing and binding.
 */
package com.qq.ads.topon.toponNatives;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.qq.ads.InitAdsImpl;
import com.qq.ads.R;
import com.qq.ads.natives.NativeImpl;
import com.qq.ads.topon.TopOnChannelManager;
import com.qq.ads.topon.ToponBannerRenderUtil;
import com.qq.ads.topon.ToponInitAdsImpl;
import com.qq.ads.topon.ToponMediationNativeAdUtil;
import com.qq.ads.topon.ToponSelfRenderViewUtil;
import com.qq.control.Interface.INativeAd;
import com.qq.control.Interface.NativeManagerListener;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.brilano.sdk.core.api.ATAdInfo;
import com.brilano.sdk.core.api.ATAdStatusInfo;
import com.brilano.sdk.core.api.AdError;
import com.brilano.sdk.nativead.api.ATNative;
import com.brilano.sdk.nativead.api.ATNativeAdView;
import com.brilano.sdk.nativead.api.ATNativeDislikeListener;
import com.brilano.sdk.nativead.api.ATNativeEventListener;
import com.brilano.sdk.nativead.api.ATNativeNetworkListener;
import com.brilano.sdk.nativead.api.ATNativePrepareExInfo;
import com.brilano.sdk.nativead.api.NativeAd;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 原生广告拉取逻辑：
 * 1、先创建rootView然后在创建ATNativeView嵌套显示
 * 2、创建self 视图数据，绑定视图
 * 3、加载视图
 * 4、显示广告视图到ATNativeAdView
 * 5、将ATNativeAdView添加到容器
 * 6、prepare 显现
 */

public class ToponNativeImpl implements INativeAd {

    /**
     * Rebuilt by every load request; isReady and showAd always read status and ads from the most
     * recent loader.
     */
    private ATNative atNative;
    // 原生广告ID
    private String mNativeId;
    // 当前页面所提供的场景标识
    private String mScenes;

    // 自定义模板控件
    private View mSelfRenderView;
    // 自定义模板控件
    private ATNativeAdView mATNativeAdView;
    /**
     * The ad currently displayed. showAd destroys the old one before replacing it, and the
     * runnable posted by hideNative compares against it to detect a newer show.
     */
    private NativeAd mNativeAd;

    private ViewGroup adContainer;
    /**
     * Set by showNative or showNativeTemplate. showAd empties it and adds mATNativeAdView, and
     * hideNative's posted runnable empties it and drops the reference.
     */
    private ViewGroup mNativeContainer;
    /**
     * Optional; every callback site checks it for null before calling.
     */
    public NativeManagerListener mNativeListener;
    /**
     * Weak so the pending request does not pin the activity; it is only read for dip2px in the
     * banner branch, right after being assigned.
     */
    private WeakReference<Activity> mRefAct;
    /**
     * Layout resource inflated as the self-render view; loadNative rejects 0 before it gets here.
     */
    private int mAdResId; // 当前原生广告资源id
    /**
     * Reset to 0 at the start of each request.
     */
    private double mAdECpm;

    /**
     * A null argument keeps the previous listener, so this setter cannot clear it.
     */
    public void setNativeManagerListener(NativeManagerListener listener){
        if (null!=listener){
            mNativeListener=listener;
        }
    }

    /**
     * 初始化方法
     * @param act
     * @param id
     */
    public void init(final Activity act, String id){
        // The id comes from InitAdsImpl's TopOn ad list, so that list must be populated before
        // init; loadNative refuses to request while mNativeId is still empty.
        mNativeId = InitAdsImpl.getToponAdlist().getNativeId();
    }

    /**
     * Type codes are "1" for the mix layout, "2" for the plain self-render layout and "3" for the
     * banner layout; any other string falls back to mix. A null adType throws NullPointerException
     * from the string switch.
     */
    public void loadNativeForGame(Activity act, String adType) {
        int NATIVE_SELF_MIX = R.layout.layout_native_self_mix; // mix模版
        int NATIVE_SELF_BANNER = R.layout.layout_native_self_banner; // banner模版
        switch (adType) {
            case "1":
                mAdResId = NATIVE_SELF_MIX;
                break;
            case "2":
                mAdResId = R.layout.layout_native_self;
                break;
            case "3":
                mAdResId = NATIVE_SELF_BANNER;
                // Only hideNative clears this flag, so a later "1" or "2" load made without hiding
                // first still takes the banner sizing and banner binding paths.
                isBannerShow = true;
                break;
            default:
                mAdResId = NATIVE_SELF_MIX;
                break;
        }
        loadNativeRequest(act, mAdResId);
    }

    /**
     * 原生广告拉取,封装成新的接口类似cocos的接口使用
     * @param act
     * @param adType 原生广告布局资源id
     */
    public void loadNative(Activity act, int adType) {
        if (TextUtils.isEmpty(mNativeId)) {
            log("Native ad ID cannot be empty....");
            return;
        }
        // Resource id 0 never names a layout, so it is treated as a configuration error rather
        // than passed on to the inflater.
        if (adType==0)
        {
            log("Native ad type configuration error");
            return;
        }

        loadNativeRequest(act,adType);
    }

    /**
     * 原生广告拉取
     * @param act
     * @param nativeId 原生广告布局资源id
     */
    private void loadNativeRequest(Activity act, int nativeId){
        // Notified before any setup, so the listener sees the request even if inflation or the SDK
        // calls below throw.
        if(mNativeListener!=null){
            mNativeListener.onNativeRequest();
        }
        mRefAct = new WeakReference<>(act);
        mAdResId = nativeId;
        mAdECpm = 0;

        // Tier filters for this placement are applied before the ATNative is constructed, which is
        // the point where the request is issued.
        TopOnChannelManager.setupTopOnFilters(mNativeId, "native", NativeImpl.getAllowedTiers());
        // Inflated with no parent, so the layout's root size attributes are dropped; sizing comes
        // from the addView calls below.
        mSelfRenderView = LayoutInflater.from(act).inflate(mAdResId, null);
        mATNativeAdView = null;

        if (isBannerShow) {
            // banner模版：全屏宽、50dp高
            DisplayMetrics dm = act.getResources().getDisplayMetrics();
            int widthPixels = dm.widthPixels;
            // Width is the full screen width in pixels, e.g. 1080 on a 1080-pixel-wide screen, and
            // height is 50 dp as converted by dip2px.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthPixels, ToponMediationNativeAdUtil.dip2px(mRefAct.get(), 50));
            mATNativeAdView = new ATNativeAdView(act);
            mATNativeAdView.addView(mSelfRenderView, layoutParams);
        } else {
            mATNativeAdView = new ATNativeAdView(act);
            mATNativeAdView.addView(mSelfRenderView);
        }

        // The callbacks read the atNative field rather than a local copy, so if another request
        // replaces it before the load finishes, cache and status are taken from the newer loader.
        atNative = new ATNative(act, mNativeId, new ATNativeNetworkListener() {

            @Override
            public void onNativeAdLoaded() {
                log("Native ad loaded successfully...");
                //获取当前广告源的缓存详细结果
                List<ATAdInfo> atAdInfoList = atNative.checkValidAdCaches();
                log("Valid Cache size:" + (atAdInfoList != null ? atAdInfoList.size() : 0));
                if (atAdInfoList != null) {
                    for (ATAdInfo adInfo : atAdInfoList) {
                        //此处遍历所有广告缓存详情
                        log("\nCache detail:" + adInfo.toString());
                    }
                }
                //获取当前广告源状态
                ATAdStatusInfo atAdStatusInfo = atNative.checkAdStatus();
                // A null status yields null top ad info, which is passed to onAssembleData as is.
                // mScenes is whatever the last show call set, or null before any show.
                ATAdInfo atTopAdInfo = atAdStatusInfo != null ? atAdStatusInfo.getATTopAdInfo() : null;
                LtvBean ltvBean = ToponInitAdsImpl.onAssembleData(atTopAdInfo, "native", mScenes);

                if(mNativeListener!=null){
                    // This path hands the listener the inner self-render view, not the
                    // ATNativeAdView that wraps it.
                    mNativeListener.onAdLoad(ltvBean, mSelfRenderView);
                }
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {

                log("Native ad loading failed...");
                Util_Loggers.LogE("onNativeAdLoadFail..." + adError.getFullErrorInfo() + adError.getPlatformCode() + adError.getPlatformMSG());
                if (mNativeListener!=null){
                    // The first argument is always 0; the SDK code and description reach the
                    // listener only inside the message text.
                    mNativeListener.onLoadFailed(0, "code =" + adError.getCode() + "msg = " + adError.getDesc());
                }
            }
        });
        // Asynchronous: the outcome arrives later through exactly one of the two callbacks above.
        atNative.makeAdRequest();
        log("Native ad making request...");
    }

    /**
     * 原生广告展示, 封装成新的接口类似cocos的接口使用 使用手动拉取
     * 属于手动拉取
     * 自渲染广告拉取流程：
     * 创建 ATNativeAdView -> 把模板布局加进去 -> 加载复制出来的view -> show -> 添加到容器
     * @param act
     * @param scenes
     * @param rootView
     */
    public void showNative(Activity act, String scenes, ViewGroup rootView){
        // A missing container is only logged; no listener callback fires and the scene is not
        // recorded.
        if (rootView==null){
            Util_Loggers.LogE("adContainer is empty");
            return;
        }

        mScenes=scenes;
        mNativeContainer=rootView;

        // Views are touched in showAd, hence the UI thread. If no ad is ready, nothing is shown
        // and the listener is not told.
        act.runOnUiThread(()->{
            if (isReady()){
                showAd(act);
            }
        });
    }

    /**
     * 原生模版广告拉取
     * @param act
     */
    public void loadNativeTemplate(final Activity act){
        if (TextUtils.isEmpty(mNativeId)){
            log("Native template ID cannot be empty...");
        }
        // 代码手动添加模版用
        if (mATNativeAdView==null){
            // Only looked up when no view is held from an earlier request. If the activity layout
            // lacks this id, the field stays null and showAd later reports onPlayFailed.
            mATNativeAdView = act.findViewById(R.id.native_ad_view);
        }

        atNative = new ATNative(act, mNativeId, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                log("Native ad loaded successfully...");
                //获取当前广告源的缓存详细结果
                List<ATAdInfo> atAdInfoList = atNative.checkValidAdCaches();
                log("Valid Cache size:" + (atAdInfoList != null ? atAdInfoList.size() : 0));
                if (atAdInfoList != null) {
                    for (ATAdInfo adInfo : atAdInfoList) {
                        //此处遍历所有广告缓存详情
                        log("\nCache detail:" + adInfo.toString());
                    }
                }
                //获取当前广告源状态
                ATAdStatusInfo atAdStatusInfo = atNative.checkAdStatus();
                ATAdInfo atTopAdInfo = atAdStatusInfo != null ? atAdStatusInfo.getATTopAdInfo() : null;
                LtvBean ltvBean = ToponInitAdsImpl.onAssembleData(atTopAdInfo, "native", mScenes);
                if (mNativeListener!=null){
                    // Unlike loadNativeRequest, the template path gives the listener the
                    // ATNativeAdView itself.
                    mNativeListener.onAdLoad(ltvBean,mATNativeAdView);
                }
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                log("Native ad loading failed...");
                Util_Loggers.LogE("onNativeAdLoadFail..." + adError.getFullErrorInfo() + adError.getPlatformCode() + adError.getPlatformMSG());
                if (mNativeListener!=null) {
                    mNativeListener.onLoadFailed(0, "code =" + adError.getCode() + "msg = " + adError.getDesc());
                }
            }
        });
        atNative.makeAdRequest();
    }

    /**
     * 原生广告展示封装成新的接口类似cocos的接口使用 需要手动展示
     * @param act
     * @param scenes
     * @param rootView
     */
    public void showNativeTemplate(Activity act, String scenes, ViewGroup rootView){
        mScenes=scenes;
        // No null check here; with a null container, showAd still renders and prepares but
        // attaches nothing.
        mNativeContainer=rootView;

        act.runOnUiThread(() -> {
            if (isReady()){
                showAd(act);
            }
        });
    }

    @Override
    public void loadAndShowNative(Activity act, ViewGroup rootView, boolean autoRefresh) {

    }

    private boolean mIsLoadAndShow = false;
    public void resetLoadAndShowStatus(){
    }

    @Override
    public void loadMaxNativeRecyclerView(Activity act, int updataFrom, int updataTo, int time, RecyclerView recyclerView, RecyclerView.Adapter mAdapter) {

    }

    @Override
    public int getMaxAdjustedPosition(int updataFrom, int position) {
        return -1;
    }

    @Override
    public int getMaxOriginalPosition(int position, int offset) {
        return -1;
    }

    /**
     * 原生广告隐藏
     */
    public void hideNative(){
        // Cleared first so the next load that is not type "3" uses default sizing and self-render
        // binding again.
        isBannerShow = false;
        // 隐藏原生
        Util_Loggers.LogE("Hide native");
        if (null!= mNativeAd){
            mNativeAd.destory();
        }
        // Posted to the main looper, so view removal happens on the UI thread from any caller.
        // The runnable does nothing if another ad was shown after this call.
        final NativeAd hiddenAd = mNativeAd;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // E.g. hide ad A, then show ad B before this runs: mNativeAd is B, not A, so B's
                // container and views are left alone.
                if (mNativeAd != null && mNativeAd != hiddenAd) {
                    return;
                }
                if (null != mNativeContainer){
                    mNativeContainer.removeAllViews();
                    mNativeContainer = null;
                }
                if (null!= mNativeAd){
                    mNativeAd.destory();
                }
            }
        });
    }

    /**
     * 判断原生是否就绪
     * @return
     */
    public boolean isReady() {
        // Before any load request has been made, there is no loader and the ad is never ready.
        if (null== atNative) {
            return false;
        }else{
            //获取当前广告源状态
            ATAdStatusInfo atAdStatusInfo = atNative.checkAdStatus();
            // Readiness is the SDK's own status for the latest loader, i.e. whether it holds a
            // cached ad.
            return atAdStatusInfo.isReady();
        }
    }

    /**
     *销毁广告
     */
    public void destroy(){
        // This detaches listeners and destroys the shown ad; atNative stays referenced.
        if (atNative != null) {
            // Listeners are detached but the loader is kept, so isReady can still query it after
            // destroy.
            atNative.setAdListener(null);
            atNative.setAdSourceStatusListener(null);
            atNative.setAdMultipleLoadedListener(null);
        }
        if (mNativeAd != null) {
            mNativeAd.destory();
            mNativeAd = null;
        }
    }


    /**
     * Set only by type "3" and cleared only by hideNative. It selects banner sizing in
     * loadNativeRequest and banner binding in showAd.
     */
    private boolean isBannerShow = false;

    /**
     * 正常渲染原生广告
     *
     */
    private void showAd(Activity act) {
        // Takes a cached ad from the latest loader; null means nothing is rendered and no callback
        // fires.
        NativeAd nativeAd = atNative.getNativeAd();
        if (nativeAd != null) {
            if (mNativeAd != null) {
                Util_Loggers.LogE("Display native ad===mNativeAd.destory()");
                // The previous ad is destroyed before the field is reassigned, so at most one
                // shown ad is kept alive by this object.
                mNativeAd.destory();
            }
            mNativeAd = nativeAd;
            nativeAd.setNativeEventListener(new ATNativeEventListener() {
                @Override
                public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                    log("Native ad displayed..." + entity.toString());

                    // Revenue is reported only when the network name is present. The global
                    // revenue listener and JSON step run first, then the per-instance impression
                    // and LTV callbacks, which get the same bean.
                    if (entity != null && null != entity.getNetworkName()){
                        //  可以获取广告收益参数用于打点等统计
                        ToponInitAdsImpl.AdRevenueListener listener = ToponInitAdsImpl.instance().
                                getAdRevenueListener();

                        if (listener!=null){
                            listener.onAdRevenue(entity);
                        }
                        ToponInitAdsImpl.getAdRevenueJson(entity);

                        LtvBean ltvBean = ToponInitAdsImpl.onAssembleData(entity, "native", mScenes);
                        if (mNativeListener!=null){
                            mNativeListener.onNativeImpression(ltvBean);
                            mNativeListener.onAdUserLtv(ltvBean);
                        }
                        log("Native ad value networkName = " + ltvBean.getNetworkName() + "adUnitId  = " + ltvBean.getAdUnitId() +"eCpm = " + ltvBean.getEcpm() + " revenue = " + ltvBean.getRevenue() + "isBid = ");
                    }
                }

                @Override
                public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                    //可以获取更多广告收益细分参数用于打点等统计
                    if (null!= entity) {
                        LtvBean ltvBean = ToponInitAdsImpl.onAssembleData(entity, "native", mScenes);
                        if (mNativeListener!=null){
                            mNativeListener.onClick(ltvBean);
                        }
                    }
                }

                @Override
                public void onAdVideoStart(ATNativeAdView view) {
                }

                @Override
                public void onAdVideoEnd(ATNativeAdView view) {
                }

                @Override
                public void onAdVideoProgress(ATNativeAdView view, int i) {
                }
            });

            //Callback for when users click the close button in ads.
            nativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {

                @Override
                public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
                    log("Native ad onAdCloseButtonClick");
                    hideNative();
                    // The close report uses a fixed bean built without the ad's info, and is sent
                    // after hideNative has already started the teardown.
                    LtvBean  ltvBean= new LtvBean("topon", "native", "USD");
                    ltvBean.setPolymericNetwork("topon");
                    if (mNativeListener!=null){
                        mNativeListener.onClose(ltvBean);
                    }
                }

            });

            // Any exception while rendering is printed and reported through onPlayFailed.
            try {
                ATNativePrepareExInfo extraInfo = new ATNativePrepareExInfo();
                // Express ads render their own content, so no self-render view is passed.
                // Self-render ads first bind their material into mSelfRenderView and are then
                // rendered with it.
                if (nativeAd.isNativeExpress()) {
                    if (mATNativeAdView == null) {
                        Util_Loggers.LogE("mATNativeAdView is empty");
                        if (mNativeListener!=null) {
                            mNativeListener.onPlayFailed("mATNativeAdView is empty", mScenes);
                        }
                        return;
                    }
                    nativeAd.renderAdContainer(mATNativeAdView, null);
                } else {
                    if (mATNativeAdView == null) {
                        Util_Loggers.LogE("mATNativeAdView is empty");
                        if (mNativeListener!=null) {
                            mNativeListener.onPlayFailed("mATNativeAdView is empty", mScenes);
                        }
                        return;
                    }

                    if (isBannerShow) {
                        Util_Loggers.LogE("isBannerShow===bindBannerRenderView");
                        // The binder follows isBannerShow, matching the banner layout that
                        // loadNativeForGame chose for type "3".
                        ToponBannerRenderUtil.bindBannerRenderView(act, nativeAd.getAdMaterial(), mSelfRenderView, extraInfo);
                    } else {
                        Util_Loggers.LogE("isBannerShow===bindSelfRenderView");
                        ToponSelfRenderViewUtil.bindSelfRenderView(act, nativeAd.getAdMaterial(), mSelfRenderView, extraInfo);
                    }

                    nativeAd.renderAdContainer(mATNativeAdView, mSelfRenderView);
                }

                if (mSelfRenderView != null) {
                    Util_Loggers.LogE("isBannerShow===bindBannerRenderView" + mSelfRenderView.getHeight() + mSelfRenderView.getWidth());
                }

                // The container is emptied first so it holds only this ad view, and clipping keeps
                // the ad within the container's bounds.
                if (null!= mNativeContainer && null!= mATNativeAdView){
                    Util_Loggers.LogE("mNativeContainer != null && mATNativeAdView != null");
                    mNativeContainer.removeAllViews();
                    mNativeContainer.setClipChildren(true);
                    mNativeContainer.setClipToPadding(true);
                    mNativeContainer.addView(mATNativeAdView);
                }
                // prepare runs last, after the view is attached, and receives the extraInfo that
                // the bind step filled in.
                nativeAd.prepare(mATNativeAdView, extraInfo);

            } catch (Exception e) {
                // Any exception from binding, rendering or attaching is reported through
                // onPlayFailed with the exception text and the current scene.
                e.printStackTrace();
                if (mNativeListener!=null) {
                    mNativeListener.onPlayFailed(String.valueOf(e), mScenes);
                }
            }
        }
    }

    private void log(Object msg) {
        // Every message, including plain progress notes, is written at error level through
        // Util_Loggers.LogE.
        Util_Loggers.LogE(msg.toString());
    }

    @Override
    public double getEcpm() {
        return 0d;
    }


}
