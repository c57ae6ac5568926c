// Stand-in for the brilano mediation SDK (com.brilano.sdk): not served; plain replacement that lets the project's code run.
package com.brilano.sdk.core.api;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Base of a custom network's init manager. */
public abstract class ATInitMediation {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "brilano-mediation");
        thread.setDaemon(true);
        return thread;
    });

    public abstract void initSDK(Context context, Map<String, Object> serverExtra, MediationInitCallback callback);

    public abstract String getNetworkName();

    public abstract String getNetworkVersion();

    public abstract String getNetworkSDKClass();

    public abstract String getAdapterVersion();

    public abstract int getAdapterBridgeVersion();

    /** True when the network took the consent; the base takes none. */
    public boolean setUserDataConsent(Context context, boolean userDataConsent, boolean isEUTraffic) {
        return false;
    }

    public void runOnThreadPool(Runnable task) {
        POOL.execute(task);
    }

    /** The value as text; "" when the map or key is missing. */
    public static String getStringFromMap(Map<String, Object> map, String key) {
        return getStringFromMap(map, key, "");
    }

    public static String getStringFromMap(Map<String, Object> map, String key, String defaultValue) {
        Object value = map == null ? null : map.get(key);
        return value == null ? defaultValue : value.toString();
    }

    public static boolean getBooleanFromMap(Map<String, Object> map, String key) {
        return getBooleanFromMap(map, key, false);
    }

    /** Boolean true, "true" and "1" count as true. */
    public static boolean getBooleanFromMap(Map<String, Object> map, String key, boolean defaultValue) {
        Object value = map == null ? null : map.get(key);
        if (value == null) {
            return defaultValue;
        }
        String text = value.toString();
        return "1".equals(text) || Boolean.parseBoolean(text);
    }
}
