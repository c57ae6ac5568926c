/*
 * Wraps one configured AdMob interstitial unit behind IInAd. loadIs requests an ad on the main
 * thread, and the load callback stores it and reports a load event with an eCPM taken from a
 * fallback chain. showIs then attaches the full-screen and paid-event callbacks and shows the ad.
 * Each SDK event becomes an LtvBean for the InterManagerListener, with intersAd, isHasInter,
 * mScenes, mAdValue and mECpm shared between the callbacks. init must supply the id and
 * setIsManagerListener a listener before loading, because most callbacks call mListener directly.
 * After a close or a show failure the ad is dropped and, if auto-loading is on, reloaded.
 */
package com.qq.ads.admob.admobInterstitialad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.qq.ads.admob.AdmobInitAdsImpl;
import com.qq.ads.admob.EcpmTracker;
import com.qq.control.Interface.IInAd;
import com.qq.control.Interface.InterManagerListener;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.lang.ref.WeakReference;

public class AdmobInterImpl implements IInAd {

  /**
   * Code passed to onInterstitialPlayFailed when showIs finds no ready ad; SDK show failures pass
   * the SDK's own code instead.
   */
  private static final int SHOW_NOT_READY_CODE = -3004;
  private static final String SHOW_NOT_READY_MSG = "show_not_ready";

  /**
   * True from a successful load until the ad is shown, fails, is dismissed or reports an
   * impression; hasIs also needs a non-null intersAd.
   */
  private boolean isHasInter;
  // 定义插屏广告对象
  private InterstitialAd intersAd;
  private String mInterstitialId; // Admob插屏广告配置id
  private WeakReference<Activity> mRefAct;
  private InterManagerListener mListener; // 插屏广告事件回调
  /**
   * Defaults to true and is replaced by init; while true, the dismissal and show-failure callbacks
   * start the next load.
   */
  private boolean mIsAutoLoaded = true; // 定义自动加载插屏广告标志
  /**
   * Zeroed by showIs and clearIn, set at load success from the fallback chain, then replaced by
   * the eCPM derived from the paid AdValue.
   */
  public double mECpm = 0; // 插屏广告ECPM
  public int mGroup = 1024; // 插屏广告分组
  /**
   * Holds the most recent paid value, which click and close beans carry; nothing here clears it
   * when a new ad loads.
   */
  private AdValue mAdValue; // Admob广告属性,用于收益校验和上报使用
  /**
   * Set only by showIs, so load and request events report the scene of the previous show, or null
   * before the first one.
   */
  private String mScenes; // 广告出发场景
  private int pollTimes = 0; // 轮询次数
  // 插屏广告加载监听器
  private InterstitialAdLoadCallback interstitialAdLoadCallback = new InterstitialAdLoadCallback() {

    // 广告加载成功回调
    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
      // 打印相关日志便于调试
      log("onAdLoaded....");
      // Ready state is set before the listener runs, so hasIs already returns true inside
      // onInterstitialLoaded.
      isHasInter = true;
      intersAd = interstitialAd;

      // Network name and credentials come from the adapter that filled the request; the bean is
      // assembled with a null AdValue because no revenue is known yet.
      String networkName = AdmobInitAdsImpl.identifyAdNetwork(intersAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName());
      Bundle bundle = intersAd.getResponseInfo().getLoadedAdapterResponseInfo().getCredentials();
      String adUnitId = intersAd.getAdUnitId();
      LtvBean ltvBean = AdmobInitAdsImpl.onAssembleData(bundle,networkName,adUnitId,null,"inter",mScenes);
      ltvBean.setTech(String.valueOf(mGroup));
      ltvBean.setPoll(pollTimes);

      // ===== 插屏加载成功后,也给一个ecpm值

      String region = ToolsUtil.getSystemCountry();
      // Each eCPM source is tried only while the value is still <= 0: history average for this
      // source key, then the source eCPM, then the placement average, then the country default.
      // For example, a history of 0 and a source value of 1.2 give 1.2, and the later steps are
      // skipped.
      String sourceKey = EcpmTracker.generateAdSourceKey(adUnitId, ltvBean.getAdUnitId());
      double ecpm = EcpmTracker.getInstance().getHistoryAverageEcpm(sourceKey);
      
      // 如果历史ecpm不存在，尝试获取广告源ecpm
      if (ecpm <= 0) {
        ecpm = EcpmTracker.getInstance().getAdSourceEcpm(adUnitId, ltvBean.getAdUnitId());
      }
      
      // 如果还是没有获取到，请求服务端ecpm并获取广告位平均ecpm
      if (ecpm <= 0) {
        // The server request for the device region is issued before the placement average is read.
        EcpmTracker.getInstance().requestServerEcpm(region);
        ecpm = EcpmTracker.getInstance().getPlacementAverageEcpm(adUnitId);
      }
      
      // 如果还是没有获取到，使用默认ecpm
      if (ecpm <= 0) {
        ecpm = EcpmTracker.getInstance().getDefaultEcpmByCountry(region, "inter");
      }
      
      ltvBean.setEcpm(ecpm);
      // Stored so getEcpm can report a value to the manager before the ad is shown.
      mECpm = ecpm;
      mListener.onInterstitialLoaded(ltvBean,mScenes);
    }

    // 广告加载失败回调
    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {

      // 打印相关日志便于调试
      log("onAdFailedToLoad...." + loadAdError.getMessage() + loadAdError.getCode());
      // A failed load has no response info, so a plain bean is built carrying the SDK error code
      // and message.
      isHasInter = false;
      LtvBean ltvBean = new LtvBean("admob", "inter", "USD");
      ltvBean.setTech(String.valueOf(mGroup));
      ltvBean.setNetworkCode(String.valueOf(loadAdError.getCode()));
      ltvBean.setNetworkMsg(loadAdError.getMessage());
      ltvBean.setPoll(pollTimes);

      mListener.onInterstitialLoadedFailed(ltvBean,loadAdError.getCode(),loadAdError.getMessage(),mInterstitialId,mScenes);
      intersAd = null;
    }
  };

  private OnPaidEventListener onPaidEventListener = new OnPaidEventListener() {
    @Override
    public void onPaidEvent(AdValue adValue) {
      // A null value is ignored entirely: no listener call and no eCPM change.
      if(adValue != null){
        mAdValue = adValue;
        Util_Loggers.LogE("Interstitial ad revenue callback adValue" + adValue.toString());


        // The global revenue listener gets the raw AdValue before the per-ad bean is built.
        AdmobInitAdsImpl.AdRevenueListener adRevenueListener = AdmobInitAdsImpl.instance().getAdRevenueListener();
        if(adRevenueListener != null){
          adRevenueListener.onAdRevenue(mAdValue);
        }

        Util_Loggers.LogE("onPaidEvent====" + intersAd.getResponseInfo().getLoadedAdapterResponseInfo().toString());
        String networkName = AdmobInitAdsImpl.identifyAdNetwork(intersAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName());
        Bundle bundle = intersAd.getResponseInfo().getLoadedAdapterResponseInfo().getCredentials();
        String adUnitId = intersAd.getAdUnitId();
        LtvBean ltvBean = AdmobInitAdsImpl.onAssembleData(bundle,networkName,adUnitId,adValue,"inter",mScenes);
        // The estimate from load time is replaced by the eCPM computed from the actual paid value.
        mECpm = ltvBean.getEcpm();
        ltvBean.setTech(String.valueOf(mGroup));
        ltvBean.setPoll(pollTimes);
        AdmobInitAdsImpl.getAdRevenueJson(bundle,adUnitId,adValue,"interstitial",intersAd.getResponseInfo().getLoadedAdapterResponseInfo());

        mListener.onAdUserLtv(ltvBean);
        // 打印相关日志便于调试
        log("Interstitial ad value networkName = " + networkName + "adUnitId  = " + adUnitId + "eCpm = " + ltvBean.getEcpm() + " revenue = " + ltvBean.getRevenue() + "isBid = " );

      }
    }
  };

  private FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback(){

    // 广告点击回调
    @Override
    public void onAdClicked() {

      // The click bean includes mAdValue, so revenue from an earlier paid event travels with the
      // click.
      String networkName = AdmobInitAdsImpl.identifyAdNetwork(intersAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName());
      Bundle bundle = intersAd.getResponseInfo().getLoadedAdapterResponseInfo().getCredentials();
      LtvBean ltvBean = AdmobInitAdsImpl.onAssembleData(bundle,networkName,intersAd.getAdUnitId(),mAdValue,"inter",mScenes);
      ltvBean.setTech(String.valueOf(mGroup));
      // 打印相关日志便于调试
      log("Interstitial ad onAdClicked...." + ltvBean.toString());

      mListener.onInterstitialClick(ltvBean,mScenes);
    }

    // 广告关闭回调
    @Override
    public void onAdDismissedFullScreenContent() {
      // Called when fullscreen content is dismissed.
      // Make sure to set your reference to null so you don't
      // show it a second time.
      // 打印相关日志便于调试
      log("Interstitial ad onAdDismissedFullScreenContent....");
      String networkName = AdmobInitAdsImpl.identifyAdNetwork(intersAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName());
      Bundle bundle = intersAd.getResponseInfo().getLoadedAdapterResponseInfo().getCredentials();
      LtvBean ltvBean = AdmobInitAdsImpl.onAssembleData(bundle,networkName,intersAd.getAdUnitId(),mAdValue,"inter",mScenes);
      ltvBean.setTech(String.valueOf(mGroup));
      // The listener is told of the close before state is reset, and the reload starts only after
      // the reset, so the new load begins with no stale ad.
      mListener.onInterstitialClose(ltvBean,mScenes);
      // 关闭后全部重置一次数据
      isHasInter = false;
      intersAd = null;
      // loadInter reuses the activity from the last loadIs and does nothing if that activity has
      // been collected.
      if (mIsAutoLoaded) {
        loadInter();
      }
    }

    // 广告显示失败回调
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
      // Called when fullscreen content failed to show.
      // Make sure to set your reference to null so you don't
      // show it a second time.

      // 打印相关日志便于调试
      log("Interstitial ad onAdFailedToShowFullScreenContent....");
      // Built by hand without an AdValue; the unit id is resolved from the network name, the
      // configured id and the adapter credentials.
      isHasInter = false;
      String networkName = AdmobInitAdsImpl.identifyAdNetwork(intersAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName());
      Bundle bundle = intersAd.getResponseInfo().getLoadedAdapterResponseInfo().getCredentials();
      LtvBean ltvBean = new LtvBean("admob","inter","USD");
      ltvBean.setTech(String.valueOf(mGroup));
      ltvBean.setNetworkName(networkName);
      ltvBean.setAdUnitId(AdmobInitAdsImpl.identifyAdInstanceId("inter",networkName,mInterstitialId,bundle));
      mListener.onInterstitialPlayFailed(ltvBean,adError.getCode(),adError.getMessage(),intersAd.getAdUnitId(),mScenes);
      intersAd = null;
      if (mIsAutoLoaded) {
        loadInter();
      }
    }

    // 广告展示成功回调
    @Override
    public void onAdImpression() {
      log("Interstitial ad onAdImpression....");
      // Clearing the flag here stops another show; the bean has a null AdValue because the paid
      // event may not have arrived yet.
      isHasInter = false;

      String networkName = AdmobInitAdsImpl.identifyAdNetwork(intersAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName());
      Bundle bundle = intersAd.getResponseInfo().getLoadedAdapterResponseInfo().getCredentials();
      LtvBean ltvBean = AdmobInitAdsImpl.onAssembleData(bundle,networkName,intersAd.getAdUnitId(),null,"inter",mScenes);
      ltvBean.setTech(String.valueOf(mGroup));
      ltvBean.setPoll(pollTimes);

      mListener.onInterstitialShow(ltvBean,mScenes);


    }

    // 广告显示回调
    @Override
    public void onAdShowedFullScreenContent() {
      // Called when fullscreen content is shown.

      // 打印相关日志便于调试
      log("Interstitial ad onAdShowedFullScreenContent....");
    }
  };

  // 设置插屏广告事件回调
  @Override
  public void setIsManagerListener(InterManagerListener listener) {
    // A null argument is ignored, so an earlier listener stays in place.
    if (listener != null) {
      mListener = listener;
    }
  }

  @Override
  public void init(String interId, boolean autoLoaded, int group) {
    // Only the id and the auto-load flag are kept; loadIs returns early while the id is empty.
    mInterstitialId = interId;
    mIsAutoLoaded = autoLoaded;


  }


  @Override
  public void loadIs(final Activity activity) {
    // 首先对Admob广告进行初始化处理
    if (!AdmobInitAdsImpl.instance().isInitialized()) {
      // If the SDK is not ready, this request is dropped after starting a retry, so the caller has
      // to load again later.
      AdmobInitAdsImpl.instance().retryInitialization(activity);
      return;
    }
    // 广告id为空则不加载
    if (TextUtils.isEmpty(mInterstitialId)) {
      // 打印相关日志便于调试
      log("Interstitial ad id cannot be empty....");
      return;
    }

    // 如果当前线程不是主线程,那么需要切换到主线程
    if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
      // 提交到主线程处理
      activity.runOnUiThread(() -> {
        // 递归调用
        loadIs(activity);
      });
      return;
    }
    // The activity is held weakly so that a pending auto-reload does not keep it alive.
    mRefAct = new WeakReference<>(activity);
    LtvBean ltvBean = new LtvBean("admob", "inter", "USD");
    ltvBean.setPoll(pollTimes);
    ltvBean.setPlacementId(mInterstitialId);
    ltvBean.setTech(String.valueOf(mGroup));
    // The request event is sent before loading and uses the configured id as its placement.
    mListener.onInterstitialRequest(mScenes,ltvBean);
    // 打印相关日志便于调试
    log("Start loading admob interstitial ad...." + mInterstitialId);
    AdRequest adRequest = new AdRequest.Builder().build();

    // 加载插屏广告对象
    InterstitialAd.load(activity, mInterstitialId, adRequest, interstitialAdLoadCallback);
  }

  @Override
  public void setAdsFilterNetwork(String adsNetwork) {
    // Admob广告初始化不需要设置广告属性
  }

  @Override
  public boolean hasIs() {
    // Both the ad object and the flag are needed, so an ad already shown but not yet dismissed
    // counts as not ready.
    if (intersAd == null) {
      return false;
    }
    return isHasInter;
  }

  /**
   * Package-private helper used by the auto-reload paths after a close or a show failure.
   */
  void loadInter() {
    log("Interstitial ad delayed loading...");
    Activity activity = mRefAct == null ? null : mRefAct.get();
    if (activity == null) {
      return;
    }
    loadIs(activity);
  }

  @Override
  public void showIs(final Activity activity,String scenes) {
    mScenes = scenes;
    // Zeroed first, so a not-ready failure from this call reports an eCPM of 0.
    mECpm = 0;
    // 首先判断是否有插屏广告
    if (intersAd == null) {
      // First check on the caller's thread; hasIs is checked again on the UI thread because
      // callbacks may clear the ad in between.
      notifyShowNotReady("show_ad_null");
      return;
    }
    activity.runOnUiThread(() -> {
      if (hasIs()) {
        // Callbacks are attached only at show time, so the load callback never depends on them.
        intersAd.setFullScreenContentCallback(fullScreenContentCallback);
        intersAd.setOnPaidEventListener(onPaidEventListener);
        intersAd.show(activity);
        // The flag is cleared right after show, so a second showIs before any callback fires
        // reports not ready.
        isHasInter = false;
      } else {
        notifyShowNotReady(SHOW_NOT_READY_MSG);
      }
    });
  }

  /**
   * Reports that the interstitial could not be shown through the play-failed callback.
   */
  private void notifyShowNotReady(String reason) {
    // Without a listener the failure is silently dropped.
    if (mListener == null) {
      return;
    }
    LtvBean ltvBean = new LtvBean("admob", "inter", "USD");
    ltvBean.setTech(String.valueOf(mGroup));
    ltvBean.setPoll(pollTimes);
    ltvBean.setEcpm(mECpm);
    // No loaded ad can be read, so the configured id fills both the placement and the unit id.
    ltvBean.setPlacementId(mInterstitialId);
    ltvBean.setAdUnitId(mInterstitialId);
    mListener.onInterstitialPlayFailed(
        ltvBean,
        SHOW_NOT_READY_CODE,
        reason,
        mInterstitialId,
        mScenes);
  }

  @Override
  public void destroy() {
    // Only the reference is dropped; hasIs still returns false because it checks intersAd first.
    if (intersAd != null) {
      intersAd = null;
    }
  }

  @Override
  public void clearIn() {
    // 清空当前广告对象
    destroy();
    // Also zeroes the eCPM, so getEcpm returns 0 until the next load or paid event.
    mECpm = 0;
  }

  @Override
  public void setInterAdsGroup(String group, String tech) {}

  @Override
  public double getEcpm() {
    return mECpm;
  }

  @Override
  public void setPollTimes(int times) {
    pollTimes = times;
  }

  private void log(String msg) {
    Util_Loggers.LogE(msg);
  }

}
