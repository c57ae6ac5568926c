package com.tapque;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the store Unity's PlayerPrefs use on Android (the SharedPreferences file
 * "<package>.v2.playerprefs"), so native code and C# see the same values. PlayerPrefs has no
 * boolean: a flag is the int 1 or 0, as PlayerPrefs.GetInt reads it.
 */
public class PlayerPrefsMgr {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
    }

    /**
     * false when the key is absent or holds something other than an int.
     */
    public static boolean GetBool(Context context, String key) {
        try {
            return prefs(context).getInt(key, 0) == 1;
        } catch (ClassCastException e) {
            return false;
        }
    }

    public static void SetBool(Context context, String key, boolean value) {
        prefs(context).edit().putInt(key, value ? 1 : 0).apply();
    }
}
