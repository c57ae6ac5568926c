/*
 * Keeps a FrameLayout showing one banner AdView while a buffer of further AdViews loads in the
 * background, and swaps in a buffered ad when a refresh timer fires. The ad unit ID, size and
 * configuration setters each keep their first value, and load() refuses to start until all three
 * are set. Each AdView gets its own listener: a successful load may rotate it onto screen, an
 * impression on the displayed ad starts the refresh timer, and a failure drops the view and may
 * schedule a backed-off retry. Refresh and retry timers share one main-thread Handler, which load,
 * pause and destroy clear together.
 */
package com.google.android.ads.googlebannerrefresh;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.List;
import java.util.Map;

/** A {@link FrameLayout} subclass that handles banner ad refresh behaviors. */
public class BannerRefreshView extends FrameLayout {

  /**
   * Keys for values that buildAdRequest writes into the AdMob network extras bundle.
   */
  private static final String ADS_BUFFER_SIZE_KEY = "brb";
  private static final String DEFAULT_REFRESH_RATE_KEY = "brrd";
  private static final String REFRESH_RATE_OVERRIDES_KEY = "brro";
  /**
   * The retry delay starts at 5 s and doubles after each consecutive failure, capped at 60 s: 5,
   * 10, 20, 40, 60, 60.
   */
  private static final int INITIAL_RETRY_SECONDS = 5;
  private static final int MAX_RETRY_SECONDS = 60;

  /**
   * Refresh and retry runnables are both posted here, so one removeCallbacksAndMessages(null) call
   * cancels every pending timer.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Tracks buffered AdViews that are still loading or loaded but not yet shown; the displayed view
   * is held in currentAdView once it has been polled from here.
   */
  private final BannerAdCacheQueue<AdView> adCacheQueue = new BannerAdCacheQueue<>();

  /**
   * Reused for every request; buildAdRequest adds the extras bundle and request agent to it each
   * time.
   */
  private AdRequest.Builder adRequestBuilder;
  private AdView currentAdView;
  @Nullable private String adUnitId;
  @Nullable private BannerRefreshConfiguration configuration;
  @Nullable private AdSize adSize;
  @Nullable public AdListener adListener;
  @Nullable public OnPaidEventListener onPaidEventListener;

  private Runnable refreshRunnable;
  private Runnable retryRunnable;
  /**
   * Delay for the next scheduled retry; it is reset to the initial value on a successful load and
   * on load().
   */
  private int currentRetrySeconds = INITIAL_RETRY_SECONDS;
  private boolean paused;
  private boolean destroyed;
  /**
   * True when the next loaded ad should replace what is on screen, either before the first display
   * or after a refresh timer fired with nothing buffered.
   */
  private boolean waitingForNextLoadedAd;

  public BannerRefreshView(Context context) {
    super(context);
  }

  public BannerRefreshView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BannerRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public ResponseInfo getResponseInfo() {
    return currentAdView == null ? null : currentAdView.getResponseInfo();
  }

  public boolean isCollapsible() {
    return currentAdView != null && currentAdView.isCollapsible();
  }

  /**
   * Reports loading while any buffered AdView is still loading, even if an ad is already
   * displayed.
   */
  public boolean isLoading() {
    return adCacheQueue.getLoadingCount() > 0;
  }

  @NonNull
  public String getAdUnitId() {
    if (adUnitId == null) {
      throw new IllegalStateException("adUnitId must not be null.");
    }
    return adUnitId;
  }

  /**
   * The first call stores its value and later calls are logged and ignored; passing null leaves
   * the ID unset, so a later call still takes effect.
   */
  public void setAdUnitId(String adUnitId) {
    if (this.adUnitId == null) {
      this.adUnitId = adUnitId;
    } else {
      Log.w(Constants.TAG, "Ignoring new ad unit ID. It can only be set once.");
    }
  }

  public void setAdSize(AdSize adSize) {
    if (this.adSize == null) {
      this.adSize = adSize;
    } else {
      Log.w(Constants.TAG, "Ignoring new ad size. It can only be set once.");
    }
  }

  /**
   * Builds a listener bound to one specific AdView, so each callback can tell which buffered view
   * it concerns and compare it with currentAdView.
   */
  private AdListener createAdListener(@NonNull AdView loadedAdView) {
    return new AdListener() {
      @Override
      public void onAdLoaded() {
        // A success ends the backoff sequence, so the next failure waits the initial 5 s again.
        currentRetrySeconds = INITIAL_RETRY_SECONDS;
        adCacheQueue.markLoaded(loadedAdView);
        Log.e(
            Constants.TAG,
            "Banner cached loaded count="
                + adCacheQueue.getLoadedCount()
                + ", loading="
                + adCacheQueue.getLoadingCount());
        // Rotation runs first, so ensureCacheTarget sees the queue after any ad has been taken out
        // for display.
        maybeRotateToLoadedAd();
        ensureCacheTarget();
        if (adListener != null) {
          adListener.onAdLoaded();
        }
      }

      @Override
      public void onAdFailedToLoad(LoadAdError e) {
        // The failed view is removed from the buffer and destroyed; refilling happens only through
        // a retry or a later ensureCacheTarget call.
        adCacheQueue.remove(loadedAdView);
        loadedAdView.destroy();
        if (adListener != null) {
          adListener.onAdFailedToLoad(e);
        }
        // With retries off, the buffer stays one short until a refresh timer or resume calls
        // ensureCacheTarget.
        if (configuration.retryOnFailure) {
          scheduleRetry();
        } else {
          Log.e(
              Constants.TAG,
              "Banner load failed; retry disabled, wait for next refresh cycle.");
        }
      }

      @Override
      public void onAdImpression() {
        // Only an impression on the displayed ad starts its refresh countdown, so the interval
        // runs from when the ad was seen; other views' impressions are only forwarded.
        if (loadedAdView == currentAdView) {
          waitingForNextLoadedAd = false;
          scheduleRefresh(loadedAdView);
        }
        if (adListener != null) {
          adListener.onAdImpression();
        }
      }

      @Override
      public void onAdOpened() {
        if (adListener != null) {
          adListener.onAdOpened();
        }
      }

      @Override
      public void onAdClicked() {
        if (adListener != null) {
          adListener.onAdClicked();
        }
      }

      @Override
      public void onAdClosed() {
        if (adListener != null) {
          adListener.onAdClosed();
        }
      }

      @Override
      public void onAdSwipeGestureClicked() {
        if (adListener != null) {
          adListener.onAdSwipeGestureClicked();
        }
      }
    };
  }

  public AdSize getAdSize() {
    return adSize;
  }

  public void setConfiguration(@NonNull BannerRefreshConfiguration configuration) {
    if (this.configuration == null) {
      this.configuration = configuration;
    } else {
      Log.w(Constants.TAG, "Ignoring new configuration. It can only be set once.");
    }
  }

  @Nullable
  public BannerRefreshConfiguration getConfiguration() {
    return configuration;
  }

  /**
   * Starts over on every call: pending timers and every buffered AdView are dropped, and
   * waitingForNextLoadedAd makes the next loaded ad display. A currently shown ad stays until it
   * is replaced.
   */
  public void load(AdRequest.Builder adRequestBuilder) {
    if (adUnitId == null || adSize == null || configuration == null) {
      Log.e(Constants.TAG, "Cannot load ads: adUnitId, adSize, and configuration are required.");
      return;
    }
    this.adRequestBuilder = adRequestBuilder;
    this.destroyed = false;
    this.paused = false;
    waitingForNextLoadedAd = true;
    currentRetrySeconds = INITIAL_RETRY_SECONDS;
    mainHandler.removeCallbacksAndMessages(null);
    destroyAndClearCache();
    ensureCacheTarget();
  }

  /**
   * This cancels the pending refresh too, so resume has to schedule it again.
   */
  public void pause() {
    paused = true;
    mainHandler.removeCallbacksAndMessages(null);
    if (currentAdView != null) {
      currentAdView.pause();
    }
    for (AdView adView : adCacheQueue.snapshotLoading()) {
      adView.pause();
    }
    for (AdView adView : adCacheQueue.snapshotLoaded()) {
      adView.pause();
    }
  }

  public void resume() {
    if (!paused) {
      return;
    }
    paused = false;
    if (currentAdView != null) {
      currentAdView.resume();
    }
    for (AdView adView : adCacheQueue.snapshotLoading()) {
      adView.resume();
    }
    for (AdView adView : adCacheQueue.snapshotLoaded()) {
      adView.resume();
    }
    // The countdown restarts at the full interval because pause removed the old runnable; if an ad
    // was still awaited, it is instead shown as soon as one is loaded.
    if (currentAdView != null && !waitingForNextLoadedAd) {
      scheduleRefresh(currentAdView);
    }
    maybeRotateToLoadedAd();
    ensureCacheTarget();
  }

  public void destroy() {
    destroyed = true;
    waitingForNextLoadedAd = false;
    mainHandler.removeCallbacksAndMessages(null);
    removeAllViews();
    if (currentAdView != null) {
      currentAdView.destroy();
      currentAdView = null;
    }
    destroyAndClearCache();
  }

  /**
   * After detaching, ads show again only after a fresh load() call, which clears destroyed.
   */
  @Override
  protected void onDetachedFromWindow() {
    destroy();
    super.onDetachedFromWindow();
  }

  private void ensureCacheTarget() {
    if (destroyed || paused || adRequestBuilder == null || configuration == null) {
      return;
    }
    // The target is never below 1. Example: adsBufferSize 3 with a total count of 1 starts two
    // loads, while a total at or above the target gives needed <= 0 and no loads.
    int target = Math.max(1, configuration.adsBufferSize);
    int needed = target - adCacheQueue.getTotalCount();
    for (int i = 0; i < needed; i++) {
      loadNewAd();
    }
  }

  private void loadNewAd() {
    if (destroyed || paused || adRequestBuilder == null) {
      return;
    }
    final AdView adView = new AdView(getContext());
    // getAdUnitId does not throw here, because adRequestBuilder is set only after load() has
    // checked the ad unit ID.
    adView.setAdUnitId(getAdUnitId());
    adView.setAdSize(adSize);
    adView.setAdListener(createAdListener(adView));
    adView.setOnPaidEventListener(
        new OnPaidEventListener() {
          @Override
          public void onPaidEvent(AdValue adValue) {
            if (onPaidEventListener != null) {
              onPaidEventListener.onPaidEvent(adValue);
            }
          }
        });
    // Registered as loading before loadAd, so a repeated ensureCacheTarget already counts this
    // view.
    adCacheQueue.addLoading(adView);
    adView.loadAd(buildAdRequest());
  }

  private AdRequest buildAdRequest() {
    // The first build only reads any AdMob extras the caller supplied; copying that bundle leaves
    // the caller's bundle unchanged.
    AdRequest adRequest = adRequestBuilder.build();
    Bundle bundle = adRequest.getNetworkExtrasBundle(AdMobAdapter.class);
    if (bundle == null) {
      bundle = new Bundle();
    } else {
      bundle = new Bundle(bundle);
    }
    bundle.putInt("_noRefresh", 1);
    bundle.putString("google-banner-refresh", Constants.VERSION);
    bundle.putInt(ADS_BUFFER_SIZE_KEY, configuration.adsBufferSize);
    bundle.putInt(DEFAULT_REFRESH_RATE_KEY, configuration.defaultRefreshRateInSeconds);
    Bundle refreshRateBundle = new Bundle();
    // Per-ad-source overrides are nested as their own bundle under a single key.
    for (Map.Entry<String, Integer> entry : configuration.adSourceRefreshRatesInSeconds.entrySet()) {
      refreshRateBundle.putInt(entry.getKey(), entry.getValue());
    }
    bundle.putBundle(REFRESH_RATE_OVERRIDES_KEY, refreshRateBundle);
    // The combined bundle is written back into the shared builder, and the request is built a
    // second time so it carries these extras and the request agent.
    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
    adRequestBuilder.setRequestAgent("google-banner-refresh-" + Constants.VERSION);
    return adRequestBuilder.build();
  }

  private void maybeRotateToLoadedAd() {
    if (destroyed || paused) {
      return;
    }
    // A displayed ad is replaced only before anything has been shown or after its refresh timer
    // fired.
    if (currentAdView != null && !waitingForNextLoadedAd) {
      return;
    }
    AdView loadedAdView = adCacheQueue.pollLoaded();
    if (loadedAdView == null) {
      return;
    }
    Log.e(Constants.TAG, "Display banner from cache.");
    display(loadedAdView);
  }

  private void display(@NonNull AdView adView) {
    // The previous view is destroyed only after the swap, and it is skipped if the same view is
    // shown again.
    final AdView previousAdView = currentAdView;
    removeAllViews();
    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params.gravity = android.view.Gravity.CENTER;
    addView(adView, params);
    currentAdView = adView;
    waitingForNextLoadedAd = false;
    requestLayout();
    invalidate();
    Log.e(
        Constants.TAG,
        "Display banner ad view, attachedToWindow="
            + isAttachedToWindow()
            + ", parentAttached="
            + (getParent() != null)
            + ", childCount="
            + getChildCount());
    if (previousAdView != null && previousAdView != adView) {
      previousAdView.destroy();
    }
  }

  private void scheduleRefresh(@NonNull AdView adView) {
    // Timers are tied to one view; a request for a view that is no longer displayed is dropped.
    if (destroyed || paused || adView != currentAdView) {
      return;
    }
    if (refreshRunnable != null) {
      mainHandler.removeCallbacks(refreshRunnable);
    }
    refreshRunnable =
        new Runnable() {
          @Override
          public void run() {
            // This is checked again when the timer fires, because pause, destroy or a rotation may
            // have happened during the delay.
            if (destroyed || paused || adView != currentAdView) {
              return;
            }
            // Set before rotating so that maybeRotateToLoadedAd may replace the shown ad; on a
            // cache miss it stays set, and onAdLoaded shows the next loaded ad at once.
            waitingForNextLoadedAd = true;
            Log.e(Constants.TAG, "Banner refresh timer fired, try rotate from cache.");
            maybeRotateToLoadedAd();
            if (waitingForNextLoadedAd) {
              Log.e(Constants.TAG, "Banner cache miss, waiting for next loaded ad.");
            }
            ensureCacheTarget();
          }
        };
    // Taken from the shown ad's response: an override of 30 for its ad source gives a 30,000 ms
    // delay, and otherwise the default rate is used.
    int refreshRateSeconds = getRefreshRateSeconds(adView);
    Log.e(Constants.TAG, "Schedule banner refresh in " + refreshRateSeconds + "s.");
    mainHandler.postDelayed(refreshRunnable, refreshRateSeconds * 1000L);
  }

  private void scheduleRetry() {
    if (destroyed || paused) {
      return;
    }
    if (retryRunnable != null) {
      mainHandler.removeCallbacks(retryRunnable);
    }
    int delaySeconds = currentRetrySeconds;
    // Example: successive failures wait 5, 10, 20, 40 and then 60 s each until a load succeeds.
    currentRetrySeconds = Math.min(currentRetrySeconds * 2, MAX_RETRY_SECONDS);
    Log.e(Constants.TAG, "Schedule banner retry in " + delaySeconds + "s.");
    retryRunnable =
        new Runnable() {
          @Override
          public void run() {
            // The retry only tops the buffer back up, so it does not reload any particular failed
            // view.
            retryRunnable = null;
            ensureCacheTarget();
          }
        };
    mainHandler.postDelayed(retryRunnable, delaySeconds * 1000L);
  }

  /**
   * Falls back to the default when the response, its loaded adapter info or its ad source ID is
   * missing, or when that source has no override.
   */
  private int getRefreshRateSeconds(@NonNull AdView adView) {
    @Nullable
    String adSourceId =
        adView.getResponseInfo() == null || adView.getResponseInfo().getLoadedAdapterResponseInfo() == null
            ? null
            : adView.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceId();
    @Nullable
    Integer override =
        adSourceId == null ? null : configuration.adSourceRefreshRatesInSeconds.get(adSourceId);
    return override != null ? override : configuration.defaultRefreshRateInSeconds;
  }

  /**
   * Destroys every buffered view, loading or loaded, and then empties the queue; the displayed ad
   * is not touched here.
   */
  private void destroyAndClearCache() {
    List<AdView> loadingAds = adCacheQueue.snapshotLoading();
    List<AdView> loadedAds = adCacheQueue.snapshotLoaded();
    for (AdView adView : loadingAds) {
      adView.destroy();
    }
    for (AdView adView : loadedAds) {
      adView.destroy();
    }
    adCacheQueue.clear();
  }
}
