// Stand-in for the brilano mediation SDK (com.brilano.sdk): not served; plain replacement that lets the project's code run.
package com.brilano.sdk.nativead.api;

import android.graphics.Bitmap;
import android.view.View;

import com.brilano.sdk.core.api.IATAdvertiserInfoOperate;

import java.util.List;
import java.util.Map;

/** The assets of a native ad. The defaults stand for an asset the ad does not have. */
public interface ATNativeMaterial {
    String getTitle();

    String getDescriptionText();

    String getCallToActionText();

    String getIconImageUrl();

    String getMainImageUrl();

    int getMainImageWidth();

    int getMainImageHeight();

    List<String> getImageUrlList();

    View getAdMediaView(Object... objects);

    default View getAdIconView() {
        return null;
    }

    default View getAdLogoView() {
        return null;
    }

    default Bitmap getAdLogo() {
        return null;
    }

    default String getAdChoiceIconUrl() {
        return null;
    }

    default String getAdFrom() {
        return null;
    }

    default String getAdvertiserName() {
        return null;
    }

    default IATAdvertiserInfoOperate getAdvertiserInfoOperate() {
        return null;
    }

    default String getDomain() {
        return null;
    }

    default String getWarning() {
        return null;
    }

    /** 0 when the ad has no rating. */
    default Double getStarRating() {
        return 0d;
    }

    /** "1" for a video ad, "2" for an image ad. */
    default String getAdType() {
        return getVideoUrl() == null ? "2" : "1";
    }

    /** 1 for a feed ad, 2 for a patch ad. */
    default int getNativeType() {
        return 1;
    }

    default String getVideoUrl() {
        return null;
    }

    default double getVideoDuration() {
        return 0;
    }

    default int getVideoWidth() {
        return 0;
    }

    default int getVideoHeight() {
        return 0;
    }

    default Object getNativeCustomVideo() {
        return null;
    }

    default double getAppPrice() {
        return 0;
    }

    default int getAppCommentNum() {
        return 0;
    }

    default Object getAdAppInfo() {
        return null;
    }

    default Map<String, Object> getNetworkInfoMap() {
        return null;
    }

    default int getNativeAdInteractionType() {
        return 0;
    }

    default int getNativeExpressWidth() {
        return 0;
    }

    default int getNativeExpressHeight() {
        return 0;
    }
}
