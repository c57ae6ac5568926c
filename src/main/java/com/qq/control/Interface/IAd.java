/*
 * One facade over splash, native, banner, rewarded, interstitial and MAX native ads. Each format
 * follows the same shape: an Activity-based load call, a boolean load-state query where one
 * exists, and a show call. Results come back through listeners that are either passed to load
 * calls or registered with setters. Show methods return an int code whose meaning the
 * implementation defines. Setters such as init, the interval setters and the default-loaded map
 * configure behaviour shared across formats.
 */
package com.qq.control.Interface;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

public interface IAd {

    void resetInterAds();

    void init(Activity activity, InitAdsResult adsResult);

    /**
     * The map values are plain Objects, so their types are left to the implementation.
     */
    void setAdsDefaultLoaded(Map<String,Object> objectList);

    void setSplashContainerSize(int width, int height);

    /**
     * The parameter name gives this interval, and the load interval below, in seconds.
     */
    void setSpShowInterval(int seconds);

    void setSpLoadInterval(int seconds);

    void setAdImpressionListener(AdImpressionListener adImpressionListener);

    //AppOpen
    void loadSplash(Activity activity, SplashAdLoadListener adLoadListener);

    /**
     * This overload takes only a delay, with no container or listener, so where the splash goes is
     * up to the implementation.
     */
    void loadAndShowSplash(Activity activity, String placementId, int delayTime);

    /**
     * This overload takes an explicit container, a total time and a SplashAdListener, which is a
     * different type from the SplashAdStateListener that ShowSplash takes.
     */
    void loadAndShowSplash(Activity activity, String placementId, ViewGroup container, int totalTime, SplashAdListener splashAdStateListener);

    /**
     * A caller can check this flag before ShowSplash; getRvLoadStates and getInterLoadStates play
     * the same role for their formats.
     */
    boolean getSplashLoadStates();

    int ShowSplash(Activity activity, String placementId, ViewGroup container, SplashAdStateListener loadListener);

    //Native
    void loadNative(Activity activity, int count, NativeAdLoadListener adLoadListener);

    void loadNativeTemplate(Activity activity, NativeAdLoadListener nativeAdLoadListener);

    int showNative(Activity activity, String placementId, ViewGroup container, NativeAdStateListener adLoadListener);

    /**
     * Same as showNative, plus an explicit int height for the template view.
     */
    int showNativeTemplate(Activity activity, String placementId, ViewGroup container, int height, NativeAdStateListener adLoadListener);

    void hideNative();

    void loadNativeForGame(Activity activity, String placementId);

    void showNativeForGame(Activity activity, String placementId);

    //Banner
    void showBanner(Activity activity, ViewGroup container, BannerAdStateListener listener, String place, String adjustId);

    /**
     * This overload has no container or listener; a boolean picks bottom placement instead.
     */
    void showBanner(Activity activity, boolean isBottom, String place, String adjustId);

    void hideBanner();

    //RewardAD
    void setRewardAdLoadListener(RewardAdLoadListener listener);

    void loadRewardVideo(Activity activity, RewardAdLoadListener listener);

    boolean getRvLoadStates();

    int showRewardVideo(Activity activity, String placementId, RewardVideoStateListener rewardAdStateListener);

    void destroyRewardAdListeners();


    //InterstitialAD
    void setInterAdLoadListener(InterAdLoadListener loadListener);

    void loadInterstitial(Activity activity, InterAdLoadListener loadListener);

    boolean getInterLoadStates();

    /**
     * Takes an adjust id rather than a placement id, and returns an int code like the other show
     * methods.
     */
    int showInterstitial(Activity activity, String adjustId, InterAdStateListener stateListener);

    void destroyInterAdListener();

    /**
     * Both eCPM getters here return String, whereas IInAd, INativeAd and IRvCommon return theirs
     * as double.
     */
    String getInMaxEcpm();

    String getRvMaxEcpm();

    //MAX Native
    void loadMaxNativeTemplate(Activity activity, String placementId);

    /**
     * Besides the placement id, takes a path and a layout name as plain strings.
     */
    void showMaxNativeTemplate(Activity activity, String placeId, String path, String layoutName);

    void hideMaxNativeTemplate();

    void loadMaxNativeRecyclerView(Activity activity, int templateType, int adInterval, int times, RecyclerView recyclerView, RecyclerView.Adapter adapter);

    /**
     * This and getMaxAdjustedPosition each map a position plus view type to another int position;
     * they go with loadMaxNativeRecyclerView, which takes the list and adapter.
     */
    int getMaxOriginalPosition(int position, int viewType);

    int getMaxAdjustedPosition(int position, int viewType);

    //群组去重
    void setInterAdsGroup(String groupName, String adGroupName);

    /**
     * Returns an INativeBanner tied to one placement, separate from the showBanner calls above.
     */
    INativeBanner createBanner(Activity activity, String placementId);
}
