/*
 * Routes messages from native SDK code to a game engine chosen by the static flags set through
 * setUnity and setIsCocos. sendMessageComm wraps a method name and data as JSON with keys "m" and
 * "d". It sends that JSON to Unity's SDKManager.CommCallback or, once the Cocos callback is
 * opened, to the Cocos script bridge on the game thread through reflection. The remaining senders
 * pass raw strings to Unity's AdsManager object and only log when Unity isn't set. Unity takes
 * precedence when both flags are true.
 */
package com.qq.tools;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class AdsCallbackCenter {
    private static final String TAG = "AdsCallbackCenter";
    private static boolean isUnity = false;
    private static boolean isCocos = false;
    /**
     * Messages for Cocos sent while this is false are dropped, not queued, so it must be opened
     * before the first Cocos callback matters.
     */
    private static boolean isCocosCallBackOpen = false;


    public static void setCocosCallBackOpen(boolean open) {
        isCocosCallBackOpen = open;
    }


    /**
     * True if either engine flag has been set.
     */
    public static boolean isGame() {
        return isUnity || isCocos;
    }
    public static boolean isUnity() {
        return isUnity;
    }
    public static void setUnity(boolean unity) {
        isUnity = unity;
    }

    public static boolean isCocos() {
        return isCocos;
    }

    public static void setIsCocos(boolean cocos) {
        isCocos = cocos;
    }

    /**
     * Builds e.g. {"m":"Callback","d":"ok"}; since d is added as a string, any JSON already in d
     * ends up embedded as an escaped string.
     */
    public static void sendMessageComm(String m, String d){
        Gson gson = new Gson();
        final Map<String, String> map = new HashMap<>();
        map.put("m", m);
        map.put("d", d);
        String dataJson=gson.toJson(map);
        if ((isUnity())) {
            try {
                Util_Loggers.LogE("Start sending message to Unity" + dataJson);
                // UnitySendMessage targets the game object "SDKManager" and its method
                // "CommCallback", passing the JSON as the single argument.
                UnityPlayer.UnitySendMessage("SDKManager", "CommCallback", dataJson);
                Util_Loggers.LogE("Finished sending message to Unity" + dataJson);
            } catch (Exception e) {
                Util_Loggers.LogE("UnitySendMessage Error" + e);
            }
        } else if (isCocos()) {
            if(isCocosCallBackOpen){
                invokeCoCos(dataJson);
            }else{
                Util_Loggers.LogE("Cocos not started yet, will not send message to cocos!");
            }

        }
    }

    /**
     * Reflective handles cached across calls so the class lookups normally happen once.
     */
    private static Method runOnGameThreadMethod =null;
    private static Method sendToScriptMethod=null;

    // Posts the message to the Cocos script side on the game thread, resolved via reflection
    private static  void invokeCoCos(String dataJson){
       Runnable runnable = null;
        // The lookup is repeated on each call until runOnGameThread resolves; after that it is
        // skipped, so sendToScriptMethod keeps whatever this attempt produced.
        if(null==runOnGameThreadMethod){
            try {
                Class<?> CocosHelper = Class.forName("com.cocos.lib.CocosHelper");
                runOnGameThreadMethod = CocosHelper.getMethod("runOnGameThread", Runnable.class);
                Class<?> JsbBridge = Class.forName("com.cocos.lib.JsbBridge");
                sendToScriptMethod = JsbBridge.getMethod("sendToScript", String.class, String.class);
            }catch (Exception e){
                Util_Loggers.LogE("CocosHelper reflection exception Exception " + e.getMessage());
            }
        }
        try {
            runnable = () -> {
                try {
                    if(null!=sendToScriptMethod){
                        // Both are static methods, hence the null receiver; the script side
                        // receives "CommCallback" as the event name and the JSON as its payload.
                        sendToScriptMethod.invoke(null,"CommCallback",dataJson);
                    }
                }catch (Exception e){
                    Util_Loggers.LogE("JsbBridge reflection exception Exception " + e.getMessage());
                }
            };
            if (null != runOnGameThreadMethod) {
                // The runnable is only posted here and runs later on the Cocos game thread; its
                // own exceptions are logged inside it.
                runOnGameThreadMethod.invoke(null,runnable);
            }
        }catch (Exception e){
            Util_Loggers.LogE("CocosHelper reflection exception Exception " + e.getMessage());
        }

    }
    /**
     * The map is serialized first and then sent as the d string, giving e.g.
     * {"m":"x","d":"{\"a\":1}"}.
     */
    public static void sendMessageComm(String m, Map<String, Object> d){
        Gson gson = new Gson();
        String dataJson=gson.toJson(d);
        sendMessageComm(m,dataJson);
    }

    public enum MethodName{
        Callback,
        ImpressionCallback,
        GetIDCallback,
        RewardSecretKeyCallback,
        AttributionObject,
        SetLogLevel,
        IapCallback,
        OaIdCallback,
        TransIdCallback,
        BannerSizeCallback,
        ;
    };

    /**
     * Passes the message through to Unity's AdsManager callback.
     *
     * @param message
     */
    public static void sendMessageToEngine(String message) {
        // Any exception from the Unity call is swallowed without logging.
        try {
            if (isUnity()) {
                UnityPlayer.UnitySendMessage("AdsManager", "Callback", message);
            } else {
                Util_Loggers.LogE(TAG, "Not a Unity project, not sending message.");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Passes ad impression data through to Unity.
     *
     * @param result
     */
    public static void sendAdImpressionData(String result) {
        try {
            if (isUnity()) {
                UnityPlayer.UnitySendMessage("AdsManager", "ImpressionCallback", result);
            } else {
                // not Unity, not sending message
                Util_Loggers.LogE(TAG, "Not a Unity project, not sending message.");
            }
        } catch (Exception e) {

        }
    }

    public static void sendGoogleId(String gaid) {
        try {
            // Check if it's a Unity project and send message
            if (isUnity()) {
                // Sends the advertising ID string to AdsManager.GetIDCallback.
                UnityPlayer.UnitySendMessage("AdsManager", "GetIDCallback", gaid);
            } else {
                // not Unity, not sending message
                Util_Loggers.LogE(TAG, "Not a Unity project, not sending message.");
            }
        } catch (Exception e) {
        }
    }

    /**
     * @param message
     */
    public static void sendRewardSecretBase64(String message) {
        try {
            // Check if it's a Unity project and send message
            if (isUnity()) {
                UnityPlayer.UnitySendMessage("AdsManager", "RewardSecretKeyCallback", message);
            } else {
                // not Unity, not sending message
                Util_Loggers.LogE(TAG, "Not a Unity project, not sending message.");
            }
        } catch (Exception e) {
        }
    }
}
