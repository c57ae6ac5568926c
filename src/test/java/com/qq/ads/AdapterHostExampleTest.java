/*
 * Acts as the mediation host for the project's ad adapters under Robolectric. It creates each
 * adapter by reflection from its class name, then drives it through init, bidding or loading, and
 * showing. Every callback the adapter reports goes to a Host, which appends a "Name callback args"
 * line to the shared seen list. Adapters answer asynchronously, so waitFor idles the main looper
 * and polls seen for a line prefix for up to 10 seconds before the assertions run. Two more tests
 * cover a JSON round trip of ServerEventTracker and how the web-view pieces pass on "bytedance"
 * scheme URLs.
 */
package com.qq.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;
import com.brilano.sdk.banner.unitgroup.api.CustomBannerAdapter;
import com.brilano.sdk.banner.unitgroup.api.CustomBannerEventListener;
import com.brilano.sdk.core.api.ATBaseAdAdapter;
import com.brilano.sdk.core.api.ATBidRequestInfo;
import com.brilano.sdk.core.api.ATBidRequestInfoListener;
import com.brilano.sdk.core.api.ATBiddingListener;
import com.brilano.sdk.core.api.ATBiddingResult;
import com.brilano.sdk.core.api.ATCustomLoadListener;
import com.brilano.sdk.core.api.BaseAd;
import com.brilano.sdk.core.api.MediationInitCallback;
import com.brilano.sdk.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.brilano.sdk.interstitial.unitgroup.api.CustomInterstitialEventListener;
import com.brilano.sdk.nativead.api.ATNativePrepareInfo;
import com.brilano.sdk.nativead.unitgroup.api.CustomNativeAd;
import com.brilano.sdk.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.brilano.sdk.rewardvideo.unitgroup.api.CustomRewardedVideoEventListener;
import com.bytedance.sdk.component.webview.WebViewClientProxy;
import com.bytedance.sdk.component.webview.WebViewProxyCallbacks;
import com.bytedance.sdk.openadsdk.core.WebPageHost;
import com.bytedance.sdk.openadsdk.core.widget.chrome.SchemeWebChromeClient;
import com.bytedance.sdk.openadsdk.utils.SchemeHandler;
import com.chartboost.chartboostmediationsdk.domain.ServerEventTracker;
import com.qq.ads.topon.custom.CustomSDKInitManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlinx.serialization.json.Json;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's adapter example. It does the mediation SDK's part for the project's adapters: loads
 * each by its class name, initialises it, loads, bids where it bids, shows, and prints one line per
 * callback the adapter reports back ("ClassName callback args").
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterHostExampleTest {
    /**
     * Package prefix for the adapter class names, for example ADAPTERS +
     * "hlm.HlmInterstitialAdapter".
     */
    private static final String ADAPTERS = "com.brilano.sdk.mediation.adapters.";
    /**
     * Shared by every Host of a test and by the web-view delegate. JUnit makes a new instance per
     * test method, so it starts empty. It is copy-on-write so waitFor can iterate it while
     * callbacks add lines.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        // A real activity gives the adapters a context for init, load and show.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void toponBiddingAdaptersAnswerTheirBid() throws Exception {
        // The custom SDK has to finish initialising before the bidding adapters are asked to bid.
        CustomSDKInitManager.initSDK(activity, new Host("CustomSDKInitManager"));
        waitFor("CustomSDKInitManager init ok");
        for (String name : Arrays.asList("AXMSDKInterstitialAdapter", "AXMSDKRewardedAdapter")) {
            ATBaseAdAdapter adapter = newAdapter("com.qq.ads.topon.bidding." + name);
            // The advanced (AXM) requests are switched off in AXMManager, so every bid is "no bid".
            assertTrue(adapter.internalStartBidding(activity, new HashMap<>(), null, new Host(name)));
            waitFor(name + " bid fail axm no bid");
            // A failed bid leaves the adapter with no ad ready.
            assertFalse(adapter.isAdReady());
        }
    }

    @Test
    public void maxAdapterInitialisesAndAnswersLoadAndShow() throws Exception {
        // The MAX adapter is created through its one-argument constructor, which takes the SDK
        // instance.
        MaxAdapter adapter = (MaxAdapter) Class.forName("com.qq.ads.max.adapter.AXMMediationAdapter")
                .getDeclaredConstructor(AppLovinSdk.class).newInstance(AppLovinSdk.getInstance(activity));
        Host host = new Host("AXMMediationAdapter");
        adapter.initialize(new MaxAdapterInitializationParameters() { }, activity, host);
        // A lambda is enough here: the one method it implements returns "axm_5".
        MaxAdapterResponseParameters line = () -> "axm_5";
        ((MaxInterstitialAdapter) adapter).loadInterstitialAd(line, activity, host);
        ((MaxInterstitialAdapter) adapter).showInterstitialAd(line, activity, host);
        ((MaxRewardedAdapter) adapter).loadRewardedAd(line, activity, host);
        ((MaxRewardedAdapter) adapter).showRewardedAd(line, activity, host);
        // Exact list equality with no waiting, so each call must have reported before returning,
        // in call order. The codes are pinned as the adapter gives them, and each failed load is
        // followed by a failed display.
        assertEquals(Arrays.asList("AXMMediationAdapter initialized INITIALIZED_SUCCESS",
                "AXMMediationAdapter onInterstitialAdLoadFailed -3102", "AXMMediationAdapter onInterstitialAdDisplayFailed -5205",
                "AXMMediationAdapter onRewardedAdLoadFailed -3001", "AXMMediationAdapter onRewardedAdDisplayFailed -5205"), seen);
    }

    @Test
    public void chartboostMediationAdaptersLoadBidAndShow() throws Exception {
        Map<String, Object> extra = extra("app_id", "cb-app", "app_signature", "cb-sig", "placement_name", "cb-placement");
        // The last argument picks the path: false loads directly, true bids on the client side
        // first.
        loadAndShow(ADAPTERS + "hlm.HlmInterstitialAdapter", extra, false);
        loadAndShow(ADAPTERS + "hlm.HlmRewardedVideoAdapter", extra, true);
        loadAndShow(ADAPTERS + "hlm.HlmBannerAdapter", extra, true);
    }

    @Test
    public void pubNativeAdaptersLoadBidAndShow() throws Exception {
        Map<String, Object> extra = extra("app_token", "pn-token", "zone_id", "pn-zone");
        loadAndShow(ADAPTERS + "pubnative.PubNativeInterstitialAdapter", extra, false);
        loadAndShow(ADAPTERS + "pubnative.PubNativeRewardVideoAdapter", extra, true);
        loadAndShow(ADAPTERS + "pubnative.PubNativeBannerAdapter", extra, false);
        loadAndShow(ADAPTERS + "pubnative.PubNativeAdapter", extra, true);
    }

    /** Smaato bids server-side: its bid request info goes to the auction, the won bid comes back as "payload". */
    @Test
    public void smaatoAdaptersGiveBidInfoLoadAndShow() throws Exception {
        for (String name : Arrays.asList("SmInterstitialAdapter", "SmBannerAdapter", "SmAdapter")) {
            Map<String, Object> extra = extra("pub_id", "sm-pub", "unit_id", "sm-unit");
            ATBaseAdAdapter adapter = newAdapter(ADAPTERS + "smaato." + name);
            adapter.getBidRequestInfo(activity, extra, null, new Host(name));
            // A prefix match: the bid token continues after "sm-pub-" with a part the test does
            // not pin.
            waitFor(name + " bidRequestInfo {\"unit_id\":\"sm-unit\",\"bid_token\":\"sm-pub-");
            // The won bid comes back as "payload", and the plain load path (bid false) then uses
            // it.
            extra.put("payload", "{\"price\":1.0}");
            loadAndShow(adapter, extra, false);
        }
    }

    @Test
    public void serverEventTrackerRoundTripsThroughJson() {
        String json = Json.Default.encodeToString(ServerEventTracker.Companion.serializer(),
                new ServerEventTracker("https://track.example/e?id=1"));
        assertEquals("{\"url\":\"https://track.example/e?id=1\"}", json);
        assertEquals("https://track.example/e?id=1", Json.Default.decodeFromString(ServerEventTracker.Companion.serializer(), json).getUrl());
        // Decoding "{}" gives an empty url, so the field has a default and is not required.
        assertEquals("", Json.Default.decodeFromString(ServerEventTracker.Companion.serializer(), "{}").getUrl());
    }

    /** Pangle's web view calls these: a "bytedance:" console message and a navigation are handed on. */
    @Test
    public void pangleWebViewPiecesHandSchemeUrlsOn() {
        WebView webView = new WebView(activity);
        String scheme = "bytedance://private/setresult/SCENE_FETCHQUEUE";
        // handled is static, so it is cleared to make index 0 this test's message.
        SchemeHandler.handled.clear();
        // A true return means the console message was consumed. The handoff to SchemeHandler is
        // posted, hence the idle before the check.
        assertTrue(new SchemeWebChromeClient(new WebPageHost() { })
                .onConsoleMessage(new ConsoleMessage(scheme, "ad.js", 1, ConsoleMessage.MessageLevel.LOG)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(scheme, SchemeHandler.handled.get(0).toString());

        WebViewClient delegate = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Records the URL it gets and claims the navigation by returning true.
                seen.add("delegate " + url);
                return true;
            }
        };
        WebViewClientProxy proxy = new WebViewClientProxy(new WebViewProxyCallbacks.Callback2() {
            @Override
            public void onNavigate() {
                seen.add("onNavigate");
            }

            @Override
            public void onPageStarted(int historyIndex) {
            }
        }, delegate, Collections.singletonList("bytedance"));
        assertTrue(proxy.shouldOverrideUrlLoading(webView, scheme));
        // The order shows the proxy reports onNavigate first and then still passes the scheme URL
        // to the delegate, whose true it returns.
        assertEquals(Arrays.asList("onNavigate", "delegate " + scheme), seen);
    }

    // ---- the host's part ----

    private ATBaseAdAdapter newAdapter(String className) throws Exception {
        // Requires a public no-argument constructor; a missing class or constructor surfaces as
        // the reflective exception.
        return (ATBaseAdAdapter) Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private void loadAndShow(String className, Map<String, Object> extra, boolean bid) throws Exception {
        loadAndShow(newAdapter(className), extra, bid);
    }

    /** Bids (client-side) or loads, then shows the ad the way the mediation shows its format. */
    private void loadAndShow(ATBaseAdAdapter adapter, Map<String, Object> extra, boolean bid) {
        // Becomes the prefix of every reported line, for example "HlmInterstitialAdapter bid
        // success".
        String name = adapter.getClass().getSimpleName();
        Host host = new Host(name);
        if (bid) {
            assertTrue(adapter.internalStartBidding(activity, extra, null, host));
            waitFor(name + " bid success");
        } else {
            // The load's outcome arrives through onAdCacheLoaded, which also stores the ad in
            // host.ad for the native branch.
            adapter.internalLoad(activity, extra, null, host);
            waitFor(name + " onAdCacheLoaded");
        }
        // The format is chosen by type; any adapter that is not interstitial, rewarded or banner
        // is treated as native.
        if (adapter instanceof CustomInterstitialAdapter) {
            ((CustomInterstitialAdapter) adapter).internalShow(activity, host);
            // Close marks the end of the show, so by then the show event must already be in seen.
            waitFor(name + " onInterstitialAdClose");
            assertTrue(seen.contains(name + " onInterstitialAdShow"));
            assertFalse("a shown ad is spent", adapter.isAdReady());
        } else if (adapter instanceof CustomRewardVideoAdapter) {
            ((CustomRewardVideoAdapter) adapter).internalShow(activity, host);
            waitFor(name + " onRewardedVideoAdClosed");
            assertTrue(seen.contains(name + " onReward"));
            assertFalse("a shown ad is spent", adapter.isAdReady());
        } else if (adapter instanceof CustomBannerAdapter) {
            View banner = ((CustomBannerAdapter) adapter).internalGetBannerView(host);
            // The banner only reports its show once it is attached to the activity's content, here
            // at 320 by 50.
            activity.addContentView(banner, new ViewGroup.LayoutParams(320, 50));
            waitFor(name + " onBannerAdShow");
        } else {
            // Host implements no native listener, so the native ad comes from host.ad, which the
            // load or bid callback set.
            CustomNativeAd ad = (CustomNativeAd) host.ad;
            // Impression and click events are wired straight to host.report; the impression line
            // also carries the ad's title.
            ad.internalSetEvents(() -> host.report("onNativeAdImpression " + ad.getTitle()), () -> host.report("onNativeAdClicked"));
            // Preparing the ad into an empty container is what leads to the impression this branch
            // waits for.
            ad.prepare(new FrameLayout(activity), new ATNativePrepareInfo());
            waitFor(name + " onNativeAdImpression");
        }
    }

    private void waitFor(String line) {
        // The deadline is 10 seconds of wall time and is checked at the top of every pass.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            // Runs the callbacks adapters posted to the main thread before seen is searched.
            shadowOf(Looper.getMainLooper()).idle();
            for (String s : seen) {
                // Matches on a prefix, so trailing arguments such as price, currency or codes need
                // not be known.
                if (s.startsWith(line)) {
                    return;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop keeps polling until the line appears or
                // time runs out.
                Thread.currentThread().interrupt();
            }
        }
        // On timeout, the failure message lists every line seen so far.
        fail("no \"" + line + "\" in " + seen);
    }

    private static Map<String, Object> extra(String... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Takes key and value pairs; an odd count throws ArrayIndexOutOfBoundsException at the
        // last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The host's listeners for one adapter: each callback is recorded and printed as one line. */
    private class Host implements MediationInitCallback, ATCustomLoadListener, ATBiddingListener, ATBidRequestInfoListener,
            CustomInterstitialEventListener, CustomRewardedVideoEventListener, CustomBannerEventListener,
            MaxAdapter.OnCompletionListener, MaxInterstitialAdapterListener, MaxRewardedAdapterListener {
        final String name;
        /**
         * Written by the load and bid callbacks and read by loadAndShow; volatile makes a write
         * from another thread visible to the test thread.
         */
        volatile BaseAd ad;

        Host(String name) {
            this.name = name;
        }

        void report(String callback) {
            // For example, name "SmAdapter" with "onReward" gives "SmAdapter onReward".
            String line = name + " " + callback;
            seen.add(line);
            System.out.println(line);
        }

        @Override public void onSuccess() { report("init ok"); }
        @Override public void onFail(String errorMsg) { report("init fail " + errorMsg); }
        /**
         * Only the first ad is kept; an empty array stores null.
         */
        @Override public void onAdCacheLoaded(BaseAd... ads) { ad = ads.length > 0 ? ads[0] : null; report("onAdCacheLoaded"); }
        @Override public void onAdLoadError(String code, String msg) { report("onAdLoadError " + code + " " + msg); }
        @Override public void onC2SBiddingResultWithCache(ATBiddingResult r, BaseAd baseAd) {
            ad = baseAd;
            // Success prints "bid success <price> <currency>" and failure prints "bid fail
            // <errorMsg>"; the bid's ad is stored either way.
            report(r.isSuccess ? "bid success " + r.price + " " + r.currency : "bid fail " + r.errorMsg);
        }
        /**
         * Prints the request JSON, whose start the Smaato test matches.
         */
        @Override public void onSuccess(ATBidRequestInfo info) { report("bidRequestInfo " + info.toRequestJSONObject()); }
        @Override public void onFailed(String errorMsg) { report("bidRequestInfo failed " + errorMsg); }
        @Override public void onInterstitialAdShow() { report("onInterstitialAdShow"); }
        @Override public void onInterstitialAdVideoStart() { report("onInterstitialAdVideoStart"); }
        @Override public void onInterstitialAdVideoError(String code, String msg) { report("onInterstitialAdVideoError " + code + " " + msg); }
        @Override public void onInterstitialAdClicked() { report("onInterstitialAdClicked"); }
        @Override public void onInterstitialAdClose() { report("onInterstitialAdClose"); }
        @Override public void onRewardedVideoAdPlayStart() { report("onRewardedVideoAdPlayStart"); }
        @Override public void onRewardedVideoAdPlayEnd() { report("onRewardedVideoAdPlayEnd"); }
        @Override public void onRewardedVideoAdPlayFailed(String code, String msg) { report("onRewardedVideoAdPlayFailed " + code + " " + msg); }
        @Override public void onRewardedVideoAdClosed() { report("onRewardedVideoAdClosed"); }
        @Override public void onRewardedVideoAdPlayClicked() { report("onRewardedVideoAdPlayClicked"); }
        @Override public void onReward() { report("onReward"); }
        @Override public void onBannerAdShow() { report("onBannerAdShow"); }
        @Override public void onBannerAdClicked() { report("onBannerAdClicked"); }
        /**
         * Only the status is reported; the error text is dropped.
         */
        @Override public void onCompletion(MaxAdapter.InitializationStatus status, String error) { report("initialized " + status); }
        @Override public void onInterstitialAdLoaded() { report("onInterstitialAdLoaded"); }
        @Override public void onInterstitialAdLoadFailed(MaxAdapterError e) { report("onInterstitialAdLoadFailed " + e.getCode()); }
        @Override public void onInterstitialAdDisplayFailed(MaxAdapterError e) { report("onInterstitialAdDisplayFailed " + e.getCode()); }
        @Override public void onRewardedAdLoaded() { report("onRewardedAdLoaded"); }
        @Override public void onRewardedAdLoadFailed(MaxAdapterError e) { report("onRewardedAdLoadFailed " + e.getCode()); }
        @Override public void onRewardedAdDisplayFailed(MaxAdapterError e) { report("onRewardedAdDisplayFailed " + e.getCode()); }
    }
}
