/*
 * Drives QQSDKAPI's analytics, attribution, Firebase and Facebook calls, then checks what the
 * recording SDK classes and UnityPlayer.sentMessages hold. The first setUp builds one activity for
 * the whole class and runs startAttribution, so every test finds analytics and attribution already
 * started. startAttribution can run again inside a test: it reinitialises the SDK and waits for
 * the next AttributionObject message. Tests read only what their own calls added, either through
 * the newest ThinkingData event of a name or through size marks taken before the calls.
 */
package com.qq.control;

import static com.qq.control.QQSDKInitTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Analytics (ThinkingData), attribution (AppsFlyer through AfAttribution) and the Firebase and
 * Facebook events the Unity game logs through QQSDKAPI, observed in the stand-ins and in the
 * messages Unity gets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.qq.control.t2.analytics") // a sandbox (process) of its own
public class QQSDKAnalyticsTest {
    /**
     * Static because JUnit makes a new test instance per test; while it is null, setUp knows it is
     * the first run in this class.
     */
    private static Activity game;

    @Before
    public void setUp() {
        if (game == null) {
            game = Robolectric.buildActivity(Activity.class).setup().get();
            // Runs only with the first build, so later tests reuse one initialised analytics and
            // attribution state.
            startAttribution();
        }
    }

    /** The game's start: analytics, then attribution; returns the attribution Unity got. */
    private static JSONObject startAttribution() {
        QQSDKInit.instance().resetInit();
        QQSDKAPI.initAnalytics();
        QQSDKAPI.initAttribution();
        // Taken before startAttribution so an AttributionObject message from an earlier start
        // (such as setUp's) cannot end the wait or be returned.
        int mark = UnityPlayer.sentMessages.size();
        QQSDKAPI.startAttribution();
        String prefix = "SDKManager.CommCallback(";
        await(() -> UnityPlayer.sentMessages.subList(mark, UnityPlayer.sentMessages.size()).stream()
                .anyMatch(m -> m.startsWith(prefix) && m.contains("\"m\":\"AttributionObject\"")));
        try {
            for (String m : UnityPlayer.sentMessages.subList(mark, UnityPlayer.sentMessages.size())) {
                if (m.contains("\"m\":\"AttributionObject\"")) {
                    // Strips the prefix and the closing ")" to leave the outer JSON object; its
                    // "d" is itself a JSON string and is parsed a second time.
                    JSONObject outer = new JSONObject(m.substring(prefix.length(), m.length() - 1));
                    return new JSONObject(outer.getString("d"));
                }
            }
        } catch (Exception e) {
            // Turns JSON errors into test failures so the helper need not declare checked
            // exceptions.
            throw new AssertionError(e);
        }
        throw new AssertionError();
    }

    private static List<Pair<String, JSONObject>> thinking() {
        // The events list holds (event name, properties) pairs for this app id, appended in the
        // order they were tracked.
        return ThinkingAnalyticsSDK.sharedInstance(game, "tb_dreamhouse-thinking-app", null).events;
    }

    private static JSONObject lastEvent(String name) {
        List<Pair<String, JSONObject>> events = thinking();
        // Searched from the end because events pile up across the class's tests; the newest event
        // of the name wins.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).first.equals(name)) return events.get(i).second;
        }
        throw new AssertionError("no " + name + " tracked");
    }

    @Test
    public void logEventReachesThinkingData() throws Exception {
        // Example: the action "Shop_Btn" is tracked as "click_shop_btn", with action "shop_btn"
        // and the params string passed through unchanged.
        QQSDKAPI.logClickEvent("Shop_Btn", "[{\"from\":\"home\"}]");

        JSONObject click = lastEvent("click_shop_btn");
        assertEquals("click", click.getString("event_type"));
        assertEquals("shop_btn", click.getString("action"));
        assertEquals("[{\"from\":\"home\"}]", click.getString("params"));
        assertEquals("tb_dreamhouse-thinking-app", click.getString("appid"));
        assertEquals("dreamhouse", click.getString("app_name"));
        assertEquals("af", click.getString("attribution_type"));
    }

    @Test
    public void pageViewsAndSessionsAreTimed() throws Exception {
        QQSDKAPI.logPageViewBeginEvent("Shop", "");
        QQSDKAPI.logTaskEvent("buy", "[]");
        QQSDKAPI.logPageViewEndEvent("Shop", "");
        // "#duration" on the end event shows the begin event started a timer for the Shop page.
        assertTrue(lastEvent("pvend_shop").has("#duration"));
        assertFalse("an empty array is no params", lastEvent("task_buy").has("params"));
        QQSDKAPI.logPageViewBeginEvent("Bag", "[{\"access_type\":\"push\"}]");
        assertEquals("[{\"access_type\":\"push\"}]", lastEvent("pvbegin_bag").getString("params"));

        QQSDKAPI.applicationDidEnterBackground();
        JSONObject end = lastEvent("dreamhouse_end");
        assertTrue("the launch timer ends with the session", end.has("#duration"));
        QQSDKAPI.applicationDidBecomeActive();
        JSONObject resume = lastEvent("dreamhouse_launch");
        assertEquals("resume", resume.getString("e_type"));
        assertEquals("back within 60 s: same session", "old", resume.getString("is_newsession"));
        assertEquals(end.getString("session_id"), resume.getString("session_id"));
        // The resume event continues the same session, so its step is the end event's step plus
        // one.
        assertEquals(Integer.parseInt(end.getString("session_step")) + 1,
                Integer.parseInt(resume.getString("session_step")));
    }

    @Test
    public void attributionDeliversConversionDataToUnity() throws Exception {
        // The campaign map is empty here, so the conversion data is organic and the campaign is an
        // empty string.
        JSONObject att = startAttribution();

        assertEquals("organic", att.getString("att_network"));
        assertEquals("", att.getString("att_campaign"));
        assertEquals(att.toString(), QQSDKAPI.getAttributionData());
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(game), QQSDKAPI.getAttributionId());
    }

    @Test
    public void nonOrganicInstallCarriesItsCampaign() throws Exception {
        // The AppsFlyerLib campaign map feeds the conversion data. Example: campaign "Spring" with
        // campaign_id "123" becomes "Spring(123)"; af_ad "Ad1" with no ad id becomes "Ad1()".
        AppsFlyerLib.campaign.put("media_source", "Facebook Ads");
        AppsFlyerLib.campaign.put("campaign", "Spring");
        AppsFlyerLib.campaign.put("campaign_id", "123");
        AppsFlyerLib.campaign.put("af_adset", "Set");
        AppsFlyerLib.campaign.put("adgroup", "Grp");
        AppsFlyerLib.campaign.put("adgroup_id", "77");
        AppsFlyerLib.campaign.put("af_ad", "Ad1");
        AppsFlyerLib.campaign.put("af_sub1", "trk");
        try {
            JSONObject att = startAttribution();

            assertEquals("Facebook Ads", att.getString("att_network"));
            assertEquals("Spring(123)", att.getString("att_campaign"));
            assertEquals("Facebook installs use adgroup", "Grp(77)", att.getString("att_adgroup"));
            assertEquals("Ad1()", att.getString("att_creative"));
            assertEquals("trk", att.getString("att_tracker"));
        } finally {
            // The map is static, so it is cleared in finally; otherwise later starts in this class
            // would be non-organic too.
            AppsFlyerLib.campaign.clear();
        }
    }

    @Test
    public void firebaseAndFacebookEventsReachTheirSdks() {
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(game);
        // Marks taken first so the checks below count only events from this test's calls.
        int firebaseMark = firebase.events.size();
        int facebookMark = AppEventsLogger.events.size();

        QQSDKAPI.logFirebaseEvent("level_up", "{\"level\":\"3\"}");
        // An empty param string reaches Firebase as a null bundle (checked below), while
        // Facebook's "{}" gives an empty bundle.
        QQSDKAPI.logFirebaseEvent("tutorial_done", "");
        QQSDKAPI.logFacebookEvent("fb_level_up", "{\"level\":\"3\"}");
        QQSDKAPI.logFacebookEvent("fb_tutorial_done", "{}");
        // A user property, not an event, so Firebase still counts exactly two new events.
        QQSDKAPI.logFirebaseProperty("vip_level", "2");

        List<Pair<String, Bundle>> fired = firebase.events.subList(firebaseMark, firebase.events.size());
        assertEquals(2, fired.size());
        assertEquals("level_up", fired.get(0).first);
        assertEquals("3", fired.get(0).second.getString("level"));
        assertEquals("tutorial_done", fired.get(1).first);
        assertNull(fired.get(1).second);
        List<Pair<String, Bundle>> fb = AppEventsLogger.events.subList(facebookMark, AppEventsLogger.events.size());
        assertEquals(2, fb.size());
        assertEquals("fb_level_up", fb.get(0).first);
        assertEquals("3", fb.get(0).second.getString("level"));
        assertEquals("fb_tutorial_done", fb.get(1).first);
        assertTrue(fb.get(1).second.isEmpty());
        assertEquals("2", firebase.userProperties.get("vip_level"));
    }
}
