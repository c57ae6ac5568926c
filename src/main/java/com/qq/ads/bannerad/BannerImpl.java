/*
 * Picks one banner implementation lazily and forwards every IBannerAd call to it. createBannerAd
 * uses the first entry of the strategy engine's banner request order, or the default aggregation
 * setting when that list is empty. It stores the instance in the static iBannerAd and records the
 * allowed channel levels. A network name other than max, admob or topon leaves iBannerAd null, so
 * createBannerAd returns null and tries the selection again on the next call.
 */
package com.qq.ads.bannerad;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.ads.AllInitAdsImpl;
import com.qq.ads.admob.admobBannerad.AdmobBannerImpl;
import com.qq.ads.max.MaxBannerad.MaxBannerImpl;
import com.qq.ads.topon.toponBannerad.ToponBannerImpl;
import com.qq.control.Interface.BannerAdListener;
import com.qq.control.Interface.IBannerAd;
import com.qq.tools.Util_Loggers;
import com.qq.tools.strategy.StrategyConditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BannerImpl implements IBannerAd {
    static IBannerAd iBannerAd;
    
    /**
     * Starts empty and is replaced each time createBannerAd runs its selection, which after a
     * successful pick happens only once.
     */
    private static List<Integer> allowedTiers=new ArrayList<>();

    public static List<Integer> getAllowedTiers() {
        return allowedTiers;
    }

    public static IBannerAd createBannerAd(){
        if (iBannerAd==null){
            String adNetwork = AllInitAdsImpl.getmInitPolymerization();
            List<String> order = AllInitAdsImpl.engine.getRequestOrder("banner",
                    StrategyConditions.DeviceInfo.get());
            allowedTiers=AllInitAdsImpl.engine.getAllowedChannelLevels("banner",
                    StrategyConditions.DeviceInfo.get());
            // A configured request order takes priority over the default aggregation setting.
            if (!order.isEmpty()) {
                adNetwork = order.get(0);
            }
            Util_Loggers.LogE("createBannerAd== " + adNetwork+"allowedTiers"+allowedTiers);
            // Matching ignores case, so "MAX" and "Max" both select MaxBannerImpl.
            switch (adNetwork.toLowerCase(Locale.ROOT)) {
                case "max":
                    iBannerAd = new MaxBannerImpl();
                    break;
                case "admob":
                    iBannerAd = new AdmobBannerImpl();
                    break;
                case "topon":
                    iBannerAd = new ToponBannerImpl();
                    break;
            }
        }
        return iBannerAd;
    }

    @Override
    public void setBannerListener(BannerAdListener bannerAdListener) {
        // Each delegating method goes through createBannerAd, so the first call of any of them
        // triggers the selection.
        createBannerAd().setBannerListener(bannerAdListener);
    }

    @Override
    public void loadBanner(Activity activity, String placement, ViewGroup viewGroup, String tech, String adFormatType) {
        createBannerAd().loadBanner(activity,placement,viewGroup,tech,adFormatType);
    }

    @Override
    public void hideBanner() {
        createBannerAd().hideBanner();
    }
}
