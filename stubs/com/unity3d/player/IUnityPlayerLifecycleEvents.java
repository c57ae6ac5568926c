// Stand-in for the Unity engine player (com.unity3d.player): not served; plain replacement that lets the project's code run.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
