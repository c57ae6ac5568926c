// Stand-in for the ThinkingData Android SDK (cn.thinkingdata.android): not served; plain replacement that lets the project's code run.
package cn.thinkingdata.android;

import android.content.Context;
import android.os.SystemClock;
import android.util.Pair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps tracked events and user properties in memory, one instance per app id, and prints each
 * event.
 */
public class ThinkingAnalyticsSDK {

    public enum AutoTrackEventType { APP_INSTALL, APP_START, APP_END, APP_CRASH }

    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();
    private static boolean trackLog;

    public final String appId;
    public final String serverUrl;
    public final List<Pair<String, JSONObject>> events = new CopyOnWriteArrayList<>();
    public final JSONObject userProperties = new JSONObject();
    public final List<AutoTrackEventType> autoTrack = new CopyOnWriteArrayList<>();
    private final Map<String, Long> timedEvents = new HashMap<>();
    private final String distinctId = UUID.randomUUID().toString();

    private ThinkingAnalyticsSDK(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        ThinkingAnalyticsSDK sdk = instances.get(appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(appId, serverUrl);
            instances.put(appId, sdk);
        }
        return sdk;
    }

    /** When on, each tracked event is printed with its properties. */
    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public void enableAutoTrack(List<AutoTrackEventType> types) {
        autoTrack.addAll(types);
    }

    /** The next track of this event gets a #duration property in seconds. */
    public synchronized void timeEvent(String eventName) {
        timedEvents.put(eventName, SystemClock.elapsedRealtime());
    }

    /**
     * This stub keeps a copy of each event in memory and prints it, with properties only when the
     * track log is on; the ThinkingData SDK queues events for upload to the server URL.
     */
    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject copy = copy(properties);
        Long start = timedEvents.remove(eventName);
        try {
            if (start != null) {
                copy.put("#duration", (SystemClock.elapsedRealtime() - start) / 1000.0);
            }
        } catch (JSONException ignored) {
        }
        events.add(new Pair<>(eventName, copy));
        System.out.println("ThinkingData track " + eventName + (trackLog ? " " + copy : ""));
    }

    /**
     * Here flush only prints how many events are held and sends nothing, unlike the ThinkingData
     * SDK, which uploads queued data.
     */
    public void flush() {
        System.out.println("ThinkingData flush " + appId + ": " + events.size() + " events");
    }

    public synchronized void user_set(JSONObject properties) {
        merge(properties, true, false);
    }

    public synchronized void user_setOnce(JSONObject properties) {
        merge(properties, false, false);
    }

    /** Adds numeric values to the stored ones; other values are skipped. */
    public synchronized void user_add(JSONObject properties) {
        merge(properties, true, true);
    }

    private void merge(JSONObject properties, boolean overwrite, boolean add) {
        if (properties == null) return;
        Iterator<String> keys = properties.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = properties.get(key);
                if (add) {
                    if (value instanceof Number) {
                        userProperties.put(key, userProperties.optDouble(key, 0) + ((Number) value).doubleValue());
                    }
                } else if (overwrite || !userProperties.has(key)) {
                    userProperties.put(key, value);
                }
            }
        } catch (JSONException ignored) {
        }
    }

    private static JSONObject copy(JSONObject properties) {
        try {
            return properties == null ? new JSONObject() : new JSONObject(properties.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
