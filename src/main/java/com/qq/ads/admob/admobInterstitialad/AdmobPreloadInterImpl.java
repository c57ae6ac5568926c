/*
 * Presents one AdMob interstitial that was already loaded, passed to the constructor with a hint
 * eCPM, as a show-only IInAd; init and loadIs do nothing. showIs goes ahead only if
 * displayState.tryConsume succeeds, then attaches the full-screen and paid-event callbacks on the
 * UI thread and shows the ad. Each callback turns its event into an LtvBean through buildLtv and
 * forwards it to the listener when one is set. The paid event stores the AdValue and replaces
 * ecpm, so later click and close beans carry the revenue.
 */
package com.qq.ads.admob.admobInterstitialad;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.qq.ads.admob.AdmobInitAdsImpl;
import com.qq.ads.admob.preload.AdmobPreloadDisplayState;
import com.qq.control.Interface.IInAd;
import com.qq.control.Interface.InterManagerListener;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.util.Objects;

public final class AdmobPreloadInterImpl implements IInAd {

  private static final String TAG = "admobpro";
  private static final int SHOW_NOT_READY_CODE = -3004;

  /**
   * Decides whether this ad may still be shown; showIs consumes it, and hasIs reads it.
   */
  private final AdmobPreloadDisplayState displayState = new AdmobPreloadDisplayState();
  private InterstitialAd interstitialAd;
  private InterManagerListener listener;
  private String scenes = "";
  private double ecpm;
  private int group;
  private int pollTimes;
  private AdValue adValue;

  /**
   * A null ad throws NullPointerException at once; hintEcpm is the eCPM until a paid event
   * replaces it.
   */
  public AdmobPreloadInterImpl(InterstitialAd interstitialAd, double hintEcpm) {
    this.interstitialAd = Objects.requireNonNull(interstitialAd, "interstitialAd");
    this.ecpm = hintEcpm;
  }

  @Override
  public void setIsManagerListener(InterManagerListener listener) {
    this.listener = listener;
  }

  @Override
  public void init(String interId, boolean autoLoad, int group) {}

  @Override
  public void loadIs(Activity activity) {
    Util_Loggers.LogE(TAG, "ignore ordinary inter load on preload display adapter");
  }

  @Override
  public boolean hasIs() {
    // False once the state is consumed, or after destroy, a show failure or a close has cleared
    // the ad.
    return interstitialAd != null && !displayState.isConsumed();
  }

  @Override
  public void showIs(Activity activity, String scenes) {
    this.scenes = scenes;
    // tryConsume runs first, so the state is consumed even when the ad reference is already null.
    if (!displayState.tryConsume() || interstitialAd == null) {
      notifyFailure("preload_inter_already_consumed");
      return;
    }

    activity.runOnUiThread(
        () -> {
          // The field is read again on the UI thread because destroy may have cleared it after the
          // check above.
          InterstitialAd ad = interstitialAd;
          if (ad == null) {
            notifyFailure("preload_inter_missing");
            return;
          }
          ad.setFullScreenContentCallback(fullScreenContentCallback);
          ad.setOnPaidEventListener(onPaidEventListener);
          ad.show(activity);
        });
  }

  @Override
  public void destroy() {
    interstitialAd = null;
  }

  @Override
  public void clearIn() {
    destroy();
    ecpm = 0;
  }

  @Override
  public double getEcpm() {
    return ecpm;
  }

  @Override
  public void setInterAdsGroup(String group, String tech) {
    try {
      // The group comes from tech parsed as an integer; a non-numeric or null value leaves the
      // previous group, which starts at 0.
      this.group = Integer.parseInt(tech);
    } catch (Throwable ignored) {
    }
  }

  @Override
  public void setPollTimes(int times) {
    pollTimes = times;
  }

  @Override
  public void setAdsFilterNetwork(String adsNetwork) {}

  private final FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
    @Override
    public void onAdShowedFullScreenContent() {
      Util_Loggers.LogE(TAG, "preload inter showed");
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
      // The bean is built before the ad is cleared, so it can still read the adapter info and unit
      // id.
      LtvBean ltv = buildLtv(adValue);
      ltv.setNetworkCode(String.valueOf(adError.getCode()));
      ltv.setNetworkMsg(adError.getMessage());
      InterManagerListener l = listener;
      if (l != null) {
        l.onInterstitialPlayFailed(
            ltv,
            adError.getCode(),
            adError.getMessage(),
            adUnitId(interstitialAd),
            scenes);
      }
      interstitialAd = null;
      Util_Loggers.LogE(TAG, "preload inter show failed: " + adError.getMessage());
    }

    @Override
    public void onAdDismissedFullScreenContent() {
      // Kept so the log line can still print the unit id after the field is cleared.
      final InterstitialAd closingAd = interstitialAd;
      LtvBean ltv = buildLtv(adValue);
      InterManagerListener l = listener;
      if (l != null) {
        l.onInterstitialClose(ltv, scenes);
      }
      interstitialAd = null;
      Util_Loggers.LogE(TAG, "preload inter closed, id=" + adUnitId(closingAd));
    }

    @Override
    public void onAdClicked() {
      InterManagerListener l = listener;
      if (l != null) {
        l.onInterstitialClick(buildLtv(adValue), scenes);
      }
    }

    @Override
    public void onAdImpression() {
      InterManagerListener l = listener;
      if (l != null) {
        // The impression bean is built with a null AdValue, while click and close use the stored
        // one.
        l.onInterstitialShow(buildLtv(null), scenes);
      }
    }
  };

  private final OnPaidEventListener onPaidEventListener = new OnPaidEventListener() {
    @Override
    public void onPaidEvent(AdValue value) {
      // Stored before the bean is built, so later click and close beans include this revenue.
      adValue = value;
      AdmobInitAdsImpl.AdRevenueListener adRevenueListener = AdmobInitAdsImpl.instance().getAdRevenueListener();
      if (adRevenueListener != null) {
        adRevenueListener.onAdRevenue(value);
      }

      LtvBean ltv = buildLtv(value);
      // The hint is replaced by the eCPM derived from the paid value, which getEcpm and later
      // beans fall back on.
      ecpm = ltv.getEcpm();
      reportAdRevenue(value);

      InterManagerListener l = listener;
      if (l != null) {
        l.onAdUserLtv(ltv);
      }
    }
  };

  /**
   * With adapter credentials the bean is assembled by onAssembleData; otherwise a plain admob bean
   * is used. The placement id is always the unit id, the unit id is filled in only if left empty,
   * and an eCPM <= 0 is replaced by the ecpm field. For example, an assembled eCPM of 0 with a
   * hint of 2.5 yields 2.5.
   */
  private LtvBean buildLtv(AdValue value) {
    final InterstitialAd ad = interstitialAd;
    final String unitId = adUnitId(ad);
    final AdapterResponseInfo loadedAdapter = adapterInfo(ad);
    final LtvBean ltv;
    if (loadedAdapter != null && loadedAdapter.getCredentials() != null) {
      final String network = networkName(loadedAdapter);
      ltv = AdmobInitAdsImpl.onAssembleData(
          loadedAdapter.getCredentials(), network, unitId, value, "inter", scenes);
    } else {
      ltv = new LtvBean("admob", "inter", "USD");
    }
    ltv.setPlacementId(unitId);
    if (ltv.getAdUnitId() == null || ltv.getAdUnitId().isEmpty()) {
      ltv.setAdUnitId(unitId);
    }
    ltv.setScene(scenes);
    ltv.setPoll(pollTimes);
    ltv.setTech(String.valueOf(group));
    if (ltv.getEcpm() <= 0) {
      ltv.setEcpm(ecpm);
    }
    return ltv;
  }

  private void reportAdRevenue(AdValue value) {
    final InterstitialAd ad = interstitialAd;
    final AdapterResponseInfo loadedAdapter = adapterInfo(ad);
    // Revenue JSON is skipped when no adapter credentials are available.
    if (loadedAdapter != null && loadedAdapter.getCredentials() != null) {
      AdmobInitAdsImpl.getAdRevenueJson(
          loadedAdapter.getCredentials(),
          adUnitId(ad),
          value,
          "interstitial",
          loadedAdapter);
    }
  }

  private static AdapterResponseInfo adapterInfo(InterstitialAd ad) {
    ResponseInfo response = ad == null ? null : ad.getResponseInfo();
    return response == null ? null : response.getLoadedAdapterResponseInfo();
  }

  private static String networkName(AdapterResponseInfo info) {
    String name = info.getAdSourceInstanceName();
    // The name falls back from instance name to source name to "admob". For example, a blank
    // instance name and a null source name return "admob" without calling identifyAdNetwork.
    if (name == null || name.trim().isEmpty()) {
      name = info.getAdSourceName();
    }
    return name == null || name.trim().isEmpty()
        ? "admob"
        : AdmobInitAdsImpl.identifyAdNetwork(name);
  }

  private static String adUnitId(InterstitialAd ad) {
    // Returns "" rather than null when the ad or its unit id is missing.
    String id = ad == null ? "" : ad.getAdUnitId();
    return id == null ? "" : id;
  }

  private void notifyFailure(String reason) {
    InterManagerListener l = listener;
    if (l != null) {
      // The failure bean uses a null AdValue, and the reason string is both sent and logged.
      l.onInterstitialPlayFailed(
          buildLtv(null),
          SHOW_NOT_READY_CODE,
          reason,
          adUnitId(interstitialAd),
          scenes);
    }
    Util_Loggers.LogE(TAG, reason);
  }
}
