package com.qq.control.natives;

import static com.qq.control.AdsLaunch.STRATEGY;
import static com.qq.control.AdsLaunch.await;
import static com.qq.control.AdsLaunch.find;
import static com.qq.control.AdsLaunch.sent;
import static com.qq.control.AdsLaunch.strategy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import com.brilano.sdk.nativead.api.ATNativeAdView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.qq.ads.R;
import com.qq.control.AdsLaunch;
import com.qq.control.QQSDKAPI;
import com.qq.control.QQSDKAds;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Native ads as the game loads, shows and hides them through QQSDKAPI, from the app's start with
 * ads on, for each aggregator the ad strategy can put first.
 */
@RunWith(AdsLaunch.FreshProcess.class)
public class NativeAdTest {

    /** Without a native strategy the default order puts MAX first. */
    @Test
    public void maxNativeTemplateLoadsShowsAndHides() {
        Activity activity = AdsLaunch.start();
        assertEquals(3402, QQSDKAPI.showNativeTemplate("home", 0));
        loadAndShowTemplate(activity, MaxNativeAdView.class);
        hides(activity, MaxNativeAdView.class);
    }

    /** AdMob's template is the admob_native_ad_medium layout, filled from the ad. */
    @Test
    public void admobNativeTemplateLoadsShowsAndHides() {
        Activity activity = AdsLaunch.start(STRATEGY, strategy("native", "Admob"));
        NativeAdView ad = loadAndShowTemplate(activity, NativeAdView.class);
        assertEquals("Native ad ca-app-pub-3940256099942544/2247696110",
                ((TextView) ad.findViewById(R.id.ad_headline)).getText().toString());
        hides(activity, NativeAdView.class);
    }

    /** Loads, then shows the template at the top (position 0); Unity gets NATIVE_LOADED and NATIVE_OPEN. */
    private static <T extends View> T loadAndShowTemplate(Activity activity, Class<T> type) {
        QQSDKAPI.loadNativeTemplate();
        await("NATIVE_LOADED", () -> sent("NATIVE_LOADED"));
        assertEquals(1, QQSDKAPI.showNativeTemplate("home", 0));
        await("NATIVE_OPEN", () -> sent("NATIVE_OPEN"));
        T ad = find(activity.findViewById(android.R.id.content), type);
        assertNotNull(ad);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                ((FrameLayout.LayoutParams) ((View) ad.getParent()).getLayoutParams()).gravity);
        return ad;
    }

    private static void hides(Activity activity, Class<? extends View> type) {
        QQSDKAPI.hideNative();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(activity.findViewById(android.R.id.content), type));
    }

    /**
     * The MAX template through NativeWrapper (QQSDKAds.loadMaxNativeTemplate): the ad shows in a
     * container of the given height (px) at the given position ("1": centre).
     */
    @Test
    public void maxNativeTemplateThroughNativeWrapperShowsWhereAsked() {
        Activity activity = AdsLaunch.start();
        QQSDKAds.instance().loadMaxNativeTemplate(activity, "home");
        await("NATIVE_LOADED", () -> sent("NATIVE_LOADED"));
        QQSDKAds.instance().showMaxNativeTemplate(activity, "home", "300", "1");
        shadowOf(Looper.getMainLooper()).idle();
        MaxNativeAdView ad = find(activity.findViewById(android.R.id.content), MaxNativeAdView.class);
        assertNotNull(ad);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((View) ad.getParent()).getLayoutParams();
        assertEquals(Gravity.CENTER, params.gravity);
        assertEquals(300, params.height);

        QQSDKAds.instance().hideMaxNativeTemplate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(activity.findViewById(android.R.id.content), MaxNativeAdView.class));
    }

    /**
     * TopOn's natives are self-rendered: the game loads one into a layout_native_self_* layout
     * (key 1: the mix layout) and shows it at the bottom.
     */
    @Test
    public void toponNativeForGameLoadsShowsAndHides() {
        Activity activity = AdsLaunch.start(STRATEGY, strategy("native", "TopOn"));
        QQSDKAPI api = new QQSDKAPI();
        api.loadNativeForGame("1");
        await("NATIVE_LOADED", () -> sent("NATIVE_LOADED"));
        api.showNativeForGame("1");
        await("NATIVE_OPEN", () -> sent("NATIVE_OPEN"));
        ATNativeAdView ad = find(activity.findViewById(android.R.id.content), ATNativeAdView.class);
        assertNotNull(ad);
        assertEquals("Google ad", ((TextView) ad.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                ((FrameLayout.LayoutParams) ((View) ad.getParent()).getLayoutParams()).gravity);
        hides(activity, ATNativeAdView.class);
    }

    /** In the game, a template container that is already in a layout is moved over the game. */
    @Test
    public void nativeTemplateInAContainerAlreadyInALayoutShows() {
        Activity activity = AdsLaunch.start();
        QQSDKAPI.loadNativeTemplate();
        await("NATIVE_LOADED", () -> sent("NATIVE_LOADED"));
        FrameLayout container = new FrameLayout(activity);
        new FrameLayout(activity).addView(container);
        assertEquals(1, QQSDKAds.instance().showNativeTemplate(activity, "home", container, 0, null));
        await("NATIVE_OPEN", () -> sent("NATIVE_OPEN"));
        assertNotNull(find(activity.findViewById(android.R.id.content), MaxNativeAdView.class));
    }

    /** A refused load reaches Unity as NATIVE_FAILED, and show then answers 3450 (no fill). */
    @Test
    public void failedNativeReachesUnity() {
        AdsLaunch.start();
        AppLovinSdk.refusedAdUnitIds.add("a1b2c3d4e5f60010");
        QQSDKAPI.loadNativeTemplate();
        await("NATIVE_FAILED", () -> sent("NATIVE_FAILED"));
        assertEquals(3450, QQSDKAPI.showNativeTemplate("home", 0));
    }
}
