// Stand-in for the Unity engine player (com.unity3d.player): not served; plain replacement that lets the project's code run.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An empty view hosting no game. Messages sent to the game are printed and kept in
 * {@link #sentMessages} as "gameObject.method(message)".
 */
public class UnityPlayer extends FrameLayout {
    public static final List<String> sentMessages = new CopyOnWriteArrayList<>();

    private final IUnityPlayerLifecycleEvents lifecycleEvents;

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(context);
        this.lifecycleEvents = lifecycleEvents;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        System.out.println("UnitySendMessage " + line);
        sentMessages.add(line);
    }

    /** Quits the player, which tells the host. */
    public void destroy() {
        lifecycleEvents.onUnityPlayerQuitted();
    }

    public void pause() {
    }

    public void resume() {
    }

    public void lowMemory() {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    /** No game takes input, so the event is not handled. */
    public boolean injectEvent(InputEvent event) {
        return false;
    }
}
