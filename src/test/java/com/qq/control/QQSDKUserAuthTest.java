package com.qq.control;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class QQSDKUserAuthTest {
    @Before
    public void setUp() {
        ShadowLog.stream = System.out;
        UnityPlayer.sentMessages.clear();
    }

    static JSONObject await(String callback) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : UnityPlayer.sentMessages) {
                if (!line.startsWith("SDKManager.CommCallback(")) continue;
                JSONObject outer = new JSONObject(new JSONObject(line.substring(24, line.length() - 1)).getString("d"));
                if (callback.equals(outer.optString("callback"))) {
                    UnityPlayer.sentMessages.remove(line);
                    return new JSONObject(outer.getString("data"));
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + callback + " in " + UnityPlayer.sentMessages);
    }

    @Test
    public void loginInit() throws Exception {
        QQSDKUserAuth.instance().loginInit("{\"a\":1}", null);
        JSONObject r = await("onLoginInitCallback");
        System.out.println("RESULT " + r);
        assertTrue(r.toString(), r.getBoolean("success"));
    }
}
