// Stand-in for Firebase Analytics (com.google.firebase.analytics): not served; plain replacement that lets the project's code run.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One process-wide instance keeping logged events and user properties in memory. Nothing is
 * kept while collection is disabled.
 */
public class FirebaseAnalytics {

    public static class Event {
        public static final String PURCHASE = "purchase";
        public static final String AD_IMPRESSION = "ad_impression";
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
        public static final String AD_PLATFORM = "ad_platform";
        public static final String AD_SOURCE = "ad_source";
        public static final String AD_FORMAT = "ad_format";
        public static final String AD_UNIT_NAME = "ad_unit_name";
    }

    private static FirebaseAnalytics instance;

    public final List<Pair<String, Bundle>> events = new CopyOnWriteArrayList<>();
    public final Map<String, String> userProperties = new ConcurrentHashMap<>();
    private volatile boolean collectionEnabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) return;
        events.add(new Pair<>(name, params == null ? null : new Bundle(params)));
        // Printed and kept locally; the SDK uploads events and checks name and parameter limits,
        // which this stub skips.
        System.out.println("Firebase logEvent " + name + " " + params);
    }

    /** A null value removes the property. */
    public void setUserProperty(String name, String value) {
        if (!collectionEnabled) return;
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        // The SDK keeps this setting across app restarts; here it lasts only in memory.
        collectionEnabled = enabled;
    }
}
