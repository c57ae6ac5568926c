package com.qq.control.banner;

import static com.qq.control.AdsLaunch.STRATEGY;
import static com.qq.control.AdsLaunch.await;
import static com.qq.control.AdsLaunch.count;
import static com.qq.control.AdsLaunch.find;
import static com.qq.control.AdsLaunch.sent;
import static com.qq.control.AdsLaunch.strategy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.brilano.sdk.banner.api.ATBannerView;
import com.brilano.sdk.core.api.ATSDK;
import com.google.android.ads.googlebannerrefresh.BannerRefreshView;
import com.google.android.gms.ads.AdView;
import com.qq.ads.topon.toponBannerad.ToponBannerView;
import com.qq.control.AdsLaunch;
import com.qq.control.QQSDKAPI;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

/**
 * Banners as the game shows and hides them through QQSDKAPI, from the app's start with ads on, for
 * each aggregator the ad strategy can put first.
 */
@RunWith(AdsLaunch.FreshProcess.class)
public class BannerAdTest {

    /** Without a banner strategy the default order puts MAX first. */
    @Test
    public void maxBannerShowsAndHides() {
        showsAndHides(AdsLaunch.start(), MaxAdView.class, "a1b2c3d4e5f60001");
    }

    @Test
    public void toponBannerShowsAndHides() {
        showsAndHides(AdsLaunch.start(STRATEGY, strategy("banner", "TopOn")), ATBannerView.class, "b6500000000001");
    }

    @Test
    public void admobBannerShowsAndHides() {
        showsAndHides(AdsLaunch.start(STRATEGY, strategy("banner", "Admob")), AdView.class, "6300978111");
    }

    /** A strategy for another app version (a plain version names one version) leaves MAX's banner. */
    @Test
    public void strategyForAnotherAppVersionDoesNotApply() {
        String otherVersion = strategy("banner", "TopOn").replace("{}", "{\"app_version\":[\"1.0\"]}");
        showsAndHides(AdsLaunch.start(STRATEGY, otherVersion), MaxAdView.class, "a1b2c3d4e5f60001");
    }

    /** The banner shows at the bottom, Unity gets its impression, and hideBanner takes it down. */
    private static void showsAndHides(Activity activity, Class<? extends View> bannerType, String adUnit) {
        View content = activity.findViewById(android.R.id.content);
        QQSDKAPI.showBanner(false);
        await("BANNER_IMPRESSION", () -> sent("BANNER_IMPRESSION"));
        View banner = find(content, bannerType);
        assertNotNull(banner);
        View container = (View) banner.getParent();
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM,
                ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        assertTrue(AdsLaunch.impressions("banner").get(0).contains(adUnit));

        QQSDKAPI.hideBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(content, bannerType));
    }

    /**
     * In A/B group b of sdk_ab_admob_banner_refresh with a refresh time, AdMob banners come from
     * the refresh plugin: it keeps the next ad loaded and swaps it in when the time is up.
     */
    @Test
    public void admobBannerInRefreshGroupSwapsInTheNextAdAtTheRefreshTime() {
        QQSDKAPI.changeAbResult("sdk_ab_admob_banner_refresh", "b");
        Activity activity = AdsLaunch.start(STRATEGY, strategy("banner", "Admob"),
                "sdk_cfg_admob_banner_refresh_time", "30");
        QQSDKAPI.showBanner(false);
        await("BANNER_IMPRESSION", () -> sent("BANNER_IMPRESSION"));
        BannerRefreshView refreshView = find(activity.findViewById(android.R.id.content), BannerRefreshView.class);
        assertNotNull(refreshView);
        AdView first = find(refreshView, AdView.class);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertSame(first, find(refreshView, AdView.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AdView second = find(refreshView, AdView.class);
        assertNotNull(second);
        assertNotSame(first, second);
        assertEquals(2, count("BANNER_IMPRESSION"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNotSame(second, find(refreshView, AdView.class));
        assertEquals(3, count("BANNER_IMPRESSION"));
    }

    /** A refused load reaches Unity as BANNER_FAILED, and the game can show the banner again. */
    @Test
    public void failedBannerReachesUnityAndCanBeShownAgain() {
        Activity activity = AdsLaunch.start();
        View content = activity.findViewById(android.R.id.content);
        AppLovinSdk.refusedAdUnitIds.add("a1b2c3d4e5f60001");
        QQSDKAPI.showBanner(false);
        await("BANNER_FAILED", () -> sent("BANNER_FAILED"));
        assertNull(find(content, MaxAdView.class));

        AppLovinSdk.refusedAdUnitIds.clear();
        QQSDKAPI.showBanner(false);
        await("BANNER_IMPRESSION", () -> sent("BANNER_IMPRESSION"));
        assertNotNull(find(content, MaxAdView.class));
    }

    /**
     * The banner strategy's channel levels filter TopOn's networks: with levels 2 and 3 only, the
     * level 1 network that fills (Google) serves no banner.
     */
    @Test
    public void toponBannerOutsideTheAllowedChannelLevelsFails() {
        AdsLaunch.start(STRATEGY, "{\"ad_strategies\":[{\"ad_type\":[\"banner\"],\"conditions\":{},"
                + "\"strategy\":{\"preferred_aggregator\":[\"TopOn\"],\"ad_channels_level\":[2,3]}}]}");
        QQSDKAPI.showBanner(false);
        await("BANNER_FAILED", () -> sent("BANNER_FAILED"));
        assertFalse(sent("BANNER_IMPRESSION"));
    }

    /**
     * A firm id that a network of an allowed level shares with one outside them is not filtered:
     * with levels 1 and 2, Moloco (level 2, firm id 999 like Tradplus on level 3) serves the banner.
     */
    @Test
    public void toponBannerFromANetworkSharingItsFirmIdWithAFilteredOneShows() {
        ATSDK.networkFirmId = 999;
        ATSDK.networkName = "Moloco";
        AdsLaunch.start(STRATEGY, "{\"ad_strategies\":[{\"ad_type\":[\"banner\"],\"conditions\":{},"
                + "\"strategy\":{\"preferred_aggregator\":[\"TopOn\"],\"ad_channels_level\":[1,2]}}]}");
        QQSDKAPI.showBanner(false);
        await("BANNER_IMPRESSION", () -> sent("BANNER_IMPRESSION"));
    }

    /** ToponBannerView's hideBanner takes the loaded banner out of the layout. */
    @Test
    public void toponBannerViewHideTakesTheBannerOut() {
        Activity activity = AdsLaunch.start();
        ToponBannerView view = new ToponBannerView(activity);
        view.loadBanner(activity, "");
        await("the banner in the view", () -> view.getChildCount() == 1);
        view.hideBanner();
        assertEquals(0, view.getChildCount());
    }

    /** The refresh time applies only in group b and only from 5 to 150 s. */
    @Test
    public void refreshTimeAppliesOnlyInGroupBWithinBounds() {
        assertEquals(Integer.valueOf(5), BannerRefreshConfig.resolve("b", "5", true).getRefreshSeconds());
        assertEquals(Integer.valueOf(150), BannerRefreshConfig.resolve(" B ", "150", true).getRefreshSeconds());
        assertEquals("config_invalid", BannerRefreshConfig.resolve("b", "4", true).getReason());
        assertEquals("config_invalid", BannerRefreshConfig.resolve("b", "151", true).getReason());
        assertEquals("config_missing", BannerRefreshConfig.resolve("b", "noinit", true).getReason());
        assertEquals("ab_not_b", BannerRefreshConfig.resolve("a", "30", true).getReason());
    }
}
