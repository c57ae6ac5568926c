// Stand-in for the Smaato SDK (com.smaato.sdk): not served; plain replacement that lets the project's code run.
package com.smaato.sdk.nativead;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

/**
 * Texts and images of a native ad. The stand-in serves no creatives: its image URIs point at
 * localhost.
 */
public final class NativeAdAssets {

    private final String adSpaceId;

    NativeAdAssets(String adSpaceId) {
        this.adSpaceId = adSpaceId;
    }

    public String title() {
        return "Smaato ad " + adSpaceId;
    }

    public String text() {
        return "Native ad served for ad space " + adSpaceId;
    }

    public String cta() {
        return "Learn more";
    }

    public Image icon() {
        return new Image(adSpaceId + "/icon.png", 80, 80);
    }

    public List<Image> images() {
        return Collections.singletonList(new Image(adSpaceId + "/main.png", 1200, 627));
    }

    public static final class Image {
        private final Uri uri;
        private final int width;
        private final int height;

        Image(String path, int width, int height) {
            this.uri = Uri.parse("http://localhost/smaato/" + path);
            this.width = width;
            this.height = height;
        }

        public Uri uri() {
            return uri;
        }

        public int width() {
            return width;
        }

        public int height() {
            return height;
        }
    }
}
