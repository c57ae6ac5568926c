/*
 * Forwards every native-ad call to a single ad-network implementation chosen lazily on first use.
 * createNativeAd reads the default aggregator name from AllInitAdsImpl, lets the first entry of
 * the strategy engine's "native" request order override it, and builds the Max, AdMob or TopOn
 * implementation. The result is cached in a static field, so all NativeImpl instances share one
 * delegate. Each interface method calls createNativeAd first, so whichever method runs first fixes
 * the network for the rest of the process.
 */
package com.qq.ads.natives;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.qq.ads.AllInitAdsImpl;
import com.qq.ads.admob.admobNatives.AdmobNativeImpl;
import com.qq.ads.max.MaxNatives.MaxNativeImpl;
import com.qq.ads.topon.toponNatives.ToponNativeImpl;
import com.qq.control.Interface.INativeAd;
import com.qq.control.Interface.NativeManagerListener;
import com.qq.tools.Util_Loggers;
import com.qq.tools.strategy.StrategyConditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NativeImpl implements INativeAd {
    /**
     * Shared delegate for all instances; it stays null until a name matches one of the switch
     * cases.
     */
    static INativeAd iNativeAd;
    /**
     * Filled from the strategy engine only while no delegate exists, so it reflects the device
     * info seen at creation time; it stays empty before then.
     */
    private static List<Integer> allowedTiers = new ArrayList<>();

    /**
     * Returns the live list held in the field, not a copy.
     */
    public static List<Integer> getAllowedTiers() {
        return allowedTiers;
    }

    public static INativeAd createNativeAd() {
        // When no delegate has been built yet, both the request order and the allowed tiers are
        // fetched again on each call.
        if (iNativeAd == null) {
            String polymerization = AllInitAdsImpl.getmInitPolymerization();

            // Example: an order of ["admob","max"] selects "admob" over the initial default; an
            // empty list keeps the AllInitAdsImpl value.
            List<String> strategyList = AllInitAdsImpl.engine.getRequestOrder("native", StrategyConditions.DeviceInfo.get());
            allowedTiers = AllInitAdsImpl.engine.getAllowedChannelLevels("native", StrategyConditions.DeviceInfo.get ());

            if (!strategyList.isEmpty()){
                polymerization = strategyList.get(0);
            }
            Util_Loggers.LogE("createNativeAd== "+polymerization);
            // Locale.ROOT keeps the lowercasing independent of the device language, so "MAX"
            // always matches "max". A name outside these three leaves iNativeAd null, which is
            // what this call then returns.
            switch (polymerization.toLowerCase(Locale.ROOT)){
                case "max":
                    iNativeAd = new MaxNativeImpl();
                    break;
                case "admob":
                    iNativeAd = new AdmobNativeImpl();
                    break;
                case "topon":
                    iNativeAd = new ToponNativeImpl();
                    break;
            }
        }
        return iNativeAd;
    }

    @Override
    public void setNativeManagerListener(NativeManagerListener nativeManagerListener) {
        // Like every method below, this resolves the delegate first, so calling it before init
        // already fixes the ad network.
        createNativeAd().setNativeManagerListener(nativeManagerListener);
    }

    @Override
    public void loadMaxNativeRecyclerView(Activity activity, int type, int adStartPosition, int interval, RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        createNativeAd().loadMaxNativeRecyclerView(activity, type, adStartPosition, interval, recyclerView, adapter);
    }

    @Override
    public int getMaxAdjustedPosition(int originalPos, int interval) {
        // Position mapping between list and ad slots is entirely the delegate's, computed from the
        // same interval passed to loadMaxNativeRecyclerView.
        return createNativeAd().getMaxAdjustedPosition(originalPos,interval);
    }

    @Override
    public int getMaxOriginalPosition(int adjustPos, int interval) {
        return createNativeAd().getMaxOriginalPosition(adjustPos,interval);
    }

    @Override
    public void init(Activity activity, String polymerization) {
        createNativeAd().init(activity, polymerization);
    }

    @Override
    public void loadNative(Activity activity, int type) {
        createNativeAd().loadNative(activity,type);
    }

    @Override
    public void loadNativeForGame(Activity activity, String polymerization) {
        createNativeAd().loadNativeForGame(activity,polymerization);
    }

    @Override
    public void showNative(Activity activity, String polymerization, ViewGroup viewGroup) {
        createNativeAd().showNative(activity, polymerization, viewGroup);
    }

    @Override
    public void loadNativeTemplate(Activity activity) {
        createNativeAd().loadNativeTemplate(activity);
    }

    /*原生模板使用*/

    @Override
    public void showNativeTemplate(Activity activity, String adUnitId, ViewGroup containerView) {
        createNativeAd().showNativeTemplate(activity,adUnitId,containerView);
    }

    @Override
    public void hideNative() {
        createNativeAd().hideNative();
    }

    @Override
    public boolean isReady() {
        return createNativeAd().isReady();
    }

    @Override
    public void loadAndShowNative(Activity activity, ViewGroup nativeAdView, boolean isExpress) {
        createNativeAd().loadAndShowNative(activity,nativeAdView,isExpress);
    }

    @Override
    public void resetLoadAndShowStatus() {
        createNativeAd().resetLoadAndShowStatus();
    }

    @Override
    public double getEcpm() {
        return createNativeAd().getEcpm();
    }

    @Override
    public void destroy() {
        // destroy forwards to the delegate but keeps the cached iNativeAd, so later calls reuse
        // the same object.
        createNativeAd().destroy();
    }


}
