// Stand-in for the DT Exchange (Fyber) SDK (com.fyber.inneractive.sdk): not served; plain replacement that lets the project's code run.
package com.fyber.inneractive.sdk.external;

public final class InneractiveAdManager {
    /** Whether video ads play muted. */
    public static volatile boolean muteVideo;

    private InneractiveAdManager() {
    }

    public static void setMuteVideo(boolean mute) {
        muteVideo = mute;
        System.out.println("InneractiveAdManager.setMuteVideo " + mute);
    }
}
