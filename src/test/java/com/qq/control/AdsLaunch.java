package com.qq.control;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.startup.InitializationProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qq.control.config.ABTest;
import com.qq.tools.savedata.Util_CommPrefers;
import com.tapque.PlayerPrefsMgr;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The app's start with ads on, for the tests of the ad formats. The SDK keeps the aggregator it
 * picked, its managers and the SDKs' state in statics for the life of the process, so each test
 * runs as a launch in a process of its own: {@link FreshProcess} gives every test method a
 * sandbox (class loader) of its own.
 */
public final class AdsLaunch {

    private AdsLaunch() {
    }

    /** Runs each test in a sandbox of its own, so the app's statics start as in a new process. */
    public static class FreshProcess extends RobolectricTestRunner {
        public FreshProcess(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // A package no class lives in: it changes nothing but the sandbox's key.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .addInstrumentedPackage("process." + method.getDeclaringClass().getSimpleName() + "." + method.getName())
                    .build();
        }
    }

    /** The remote config key of the ad strategies, which order the aggregators per ad type. */
    public static final String STRATEGY = "rm_sdk_multi_aggregation_and_fine_grained";

    /** A value for {@link #STRATEGY} that puts aggregator first for adType. */
    public static String strategy(String adType, String aggregator) {
        return "{\"ad_strategies\":[{\"ad_type\":[\"" + adType + "\"],\"conditions\":{},"
                + "\"strategy\":{\"preferred_aggregator\":[\"" + aggregator + "\"]}}]}";
    }

    /**
     * Starts UnityPlayerActivity as on a launch after SetIsInitAds, the A/B document the server
     * answered carrying the given remote config pairs (key, value, key, value ...), and waits for
     * the ads SDK's INIT_SUCCEED and the aggregators' inits.
     */
    public static UnityPlayerActivity start(String... remoteConfig) {
        PlayerPrefsMgr.SetBool(RuntimeEnvironment.getApplication(), "pref_isInitAds", true);
        UnityPlayerActivity activity = launch(remoteConfig);
        await("INIT_SUCCEED", () -> sent("INIT_SUCCEED"));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Starts the process as Android does ({@link #startProcess}) and UnityPlayerActivity as its
     * first activity, the A/B document carrying the given remote config pairs.
     */
    public static UnityPlayerActivity launch(String... remoteConfig) {
        // The document fetched at the app's start; the pairs are added to its config list.
        await("A/B document", () -> !Util_CommPrefers.getAbNetworkData().isEmpty());
        if (remoteConfig.length > 0) {
            JsonObject doc = JsonParser.parseString(Util_CommPrefers.getAbNetworkData()).getAsJsonObject();
            JsonArray config = doc.getAsJsonArray("config");
            for (int i = 0; i < remoteConfig.length; i += 2) {
                JsonObject entry = new JsonObject();
                entry.addProperty("key", remoteConfig[i]);
                entry.addProperty("default_value", remoteConfig[i + 1]);
                config.add(entry);
            }
            ABTest.instance().loadTestDataFromJson(doc.toString());
        }
        startProcess();
        return Robolectric.buildActivity(UnityPlayerActivity.class, new Intent()).setup().get();
    }

    /**
     * What Android does when the app's process starts and Robolectric leaves out: the process name
     * in ApplicationInfo (the package's, as the manifest gives none), and the manifest's providers,
     * lifecycle-process's and androidx.startup's with WorkManager. The device is online: its
     * network has internet and is validated, which WorkManager's CONNECTED constraint reads.
     */
    public static void startProcess() {
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        info.processName = info.packageName;
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Robolectric.setupContentProvider(InitializationProvider.class);
    }

    /** Idles the main looper until done holds, for at most 10 s. */
    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + "; Unity got " + UnityPlayer.sentMessages,
                    System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether Unity got the SDK callback with this value, e.g. BANNER_IMPRESSION. */
    public static boolean sent(String callback) {
        return count(callback) > 0;
    }

    /** How many times Unity got the SDK callback with this value. */
    public static int count(String callback) {
        String message = "SDKManager.CommCallback({\"d\":\"" + callback + "\",\"m\":\"Callback\"})";
        return (int) UnityPlayer.sentMessages.stream().filter(message::equals).count();
    }

    /** The impression data Unity got for ads of this type (banner, native, splash). */
    public static List<String> impressions(String adType) {
        String type = "\\\"adtype\\\":\\\"" + adType + "\\\"";
        return UnityPlayer.sentMessages.stream()
                .filter(m -> m.endsWith("\"m\":\"ImpressionCallback\"})") && m.contains(type))
                .collect(Collectors.toList());
    }

    /** The first view of the given type under root, depth first, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
