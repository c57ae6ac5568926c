package com.qq.control;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.qq.control.adsmanager.AppLifecycleTracker;
import com.unity3d.player.UnityPlayer;
import com.appsflyer.AppsFlyerLib;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.facebook.appevents.AppEventsLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class QQSDKInitTest {
    static void pump(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
    @Test
    public void a() throws Exception {
        System.out.println("APP " + System.identityHashCode(RuntimeEnvironment.getApplication()));
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("CUR " + AppManager.getInstance().currentActivity());
        QQSDKAPI.initAnalytics();
        QQSDKAPI.initAttribution();
        QQSDKAPI.startAttribution();
        pump(40);
        QQSDKAPI.logClickEvent("Btn", "x");
        QQSDKAPI.logFirebaseEvent("fe", "{\"k\":\"v\"}");
        QQSDKAPI.logFacebookEvent("fb", "");
        QQSDKAPI.logFirebaseProperty("p", "v");
        pump(10);
        ThinkingAnalyticsSDK td = ThinkingAnalyticsSDK.sharedInstance(null, "tb_dreamhouse-thinking-app", null);
        for (android.util.Pair<String, org.json.JSONObject> e : td.events) System.out.println("TD " + e.first + " " + e.second);
        System.out.println("TDUSER " + td.userProperties);
        System.out.println("AF " + AppsFlyerLib.getInstance().events);
        System.out.println("FB " + AppEventsLogger.events);
        System.out.println("FI " + FirebaseAnalytics.getInstance(null).events + FirebaseAnalytics.getInstance(null).userProperties);
        System.out.println("MSGS " + UnityPlayer.sentMessages);
        System.out.println("ATT " + QQSDKAPI.getAttributionData());
    }
    @Test
    public void b() throws Exception {
        System.out.println("APP " + System.identityHashCode(RuntimeEnvironment.getApplication()));
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("CUR " + AppManager.getInstance().currentActivity());
        QQSDKAPI.purchaseVerification("prod1", "order-token-1", 1, "USD", "user9");
        QQSDKInit.instance().setPurchaseVerificationListener((p, c, r) -> System.out.println("PV " + p + " " + c + " " + r));
        pump(40);
    }
}
