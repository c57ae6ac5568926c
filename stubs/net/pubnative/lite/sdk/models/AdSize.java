// Stand-in for the PubNative HyBid SDK (net.pubnative.lite.sdk): not served; plain replacement that lets the project's code run.
package net.pubnative.lite.sdk.models;

public enum AdSize {
    SIZE_320x50(320, 50),
    SIZE_300x50(300, 50),
    SIZE_320x100(320, 100),
    SIZE_300x250(300, 250),
    SIZE_250x250(250, 250),
    SIZE_728x90(728, 90),
    SIZE_160x600(160, 600),
    SIZE_300x600(300, 600),
    SIZE_320x480(320, 480),
    SIZE_480x320(480, 320),
    SIZE_768x1024(768, 1024),
    SIZE_1024x768(1024, 768);

    private final int width;
    private final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
