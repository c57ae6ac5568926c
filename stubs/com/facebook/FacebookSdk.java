// Stand-in for the Facebook Android SDK (com.facebook): not served; plain replacement that lets the project's code run.
package com.facebook;

/**
 * Keeps the SDK switches the app sets.
 */
public class FacebookSdk {
    public static volatile boolean autoInitEnabled;
    public static volatile boolean autoLogAppEventsEnabled;
    public static volatile boolean initialized;

    public static void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public static void fullyInitialize() {
        initialized = true;
        System.out.println("FacebookSdk fully initialized");
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }
}
