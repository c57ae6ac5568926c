package com.qq.control;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;
import com.brilano.sdk.core.api.ATSDK;
import com.google.android.gms.ads.MobileAds;
import com.qq.ads.InitAdsImpl;
import com.qq.control.adsmanager.InitManager;
import com.qq.control.interstitial.IsManager;
import com.qq.tools.obtainconfig.configBean.AdsList;
import com.tapque.PlayerPrefsMgr;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What RewardAdTest and InterstitialAdTest share: the app launched with ads initialised, the ad
 * stand-ins told which aggregators fill, and the messages Unity got.
 */
public final class FullScreenAdHarness {
    private static UnityPlayerActivity activity;

    private FullScreenAdHarness() {
    }

    /**
     * Launches UnityPlayerActivity as after SetIsInitAds, once per sandbox since the ad layer starts
     * once per process, and waits until the ad layer reports success.
     */
    public static void launch() {
        if (activity == null) {
            PlayerPrefsMgr.SetBool(RuntimeEnvironment.getApplication(), "pref_isInitAds", true);
            activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        }
        // Robolectric restarts the clock for each test; an earlier test's show would read as now.
        IsManager.setLastFullScreenAdShowTime(0);
        await(() -> InitManager.getInstance().getAdStatus());
    }

    /** Restores the stand-ins' revenue and lets the running load round end within the test. */
    public static void settle() {
        AppLovinSdk.revenue = 0.001;
        ATSDK.revenue = 0.001;
        idle(30_000);
    }

    /**
     * Only the given aggregators fill placements of the format ("reward" or "inter"); every other
     * placement is refused by its stand-in.
     */
    public static void fillOnly(String format, String... aggregators) {
        List<String> filling = Arrays.asList(aggregators);
        AppLovinSdk.refusedAdUnitIds.clear();
        ATSDK.refusedPlacements.clear();
        MobileAds.failingAdUnitIds.clear();
        AppLovinSdk.refusedAdUnitIds.addAll(refused(InitAdsImpl.getMaxAdlistAdlist(), format, filling.contains("max")));
        ATSDK.refusedPlacements.addAll(refused(InitAdsImpl.getToponAdlist(), format, filling.contains("topon")));
        MobileAds.failingAdUnitIds.addAll(refused(InitAdsImpl.getAdmobAdlist(), format, filling.contains("admob")));
    }

    private static List<String> refused(AdsList list, String format, boolean fills) {
        List<String> inter = Arrays.asList(list.getInterId(), list.getInterId1(), list.getInterId2());
        List<String> reward = Arrays.asList(list.getRewardId(), list.getRewardId1(), list.getRewardId2(), list.getRewardId3());
        List<String> ids = new ArrayList<>(format.equals("reward") ? inter : reward);
        if (!fills) {
            ids.addAll(format.equals("reward") ? reward : inter);
        }
        return ids;
    }

    public static int mark() {
        return UnityPlayer.sentMessages.size();
    }

    /** True when Unity got the callback (a "Callback" value or a method name) since from. */
    public static boolean sent(int from, String callback) {
        return callbacks(from).contains(callback);
    }

    /** Callback values, and the method name for other messages, Unity got since from. */
    public static List<String> callbacks(int from) {
        List<String> names = new ArrayList<>();
        for (String line : UnityPlayer.sentMessages.subList(from, UnityPlayer.sentMessages.size())) {
            JSONObject message = message(line);
            names.add(message.optString("m").equals("Callback") ? message.optString("d") : message.optString("m"));
        }
        return names;
    }

    /** The first impression data Unity got since from. */
    public static JSONObject impression(int from) throws JSONException {
        for (String line : UnityPlayer.sentMessages.subList(from, UnityPlayer.sentMessages.size())) {
            JSONObject message = message(line);
            if (message.getString("m").equals("ImpressionCallback")) {
                return new JSONObject(message.getString("d"));
            }
        }
        throw new AssertionError("no impression; Unity got " + UnityPlayer.sentMessages);
    }

    private static JSONObject message(String line) {
        try {
            return new JSONObject(line.substring(line.indexOf('(') + 1, line.length() - 1));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Advances the main looper's clock in steps, giving the SDK's worker threads time to run. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(100);
        }
        assertTrue("not reached; Unity got " + UnityPlayer.sentMessages, condition.getAsBoolean());
    }
}
