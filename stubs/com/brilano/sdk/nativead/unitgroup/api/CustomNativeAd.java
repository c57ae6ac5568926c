// Stand-in for the brilano mediation SDK (com.brilano.sdk): not served; plain replacement that lets the project's code run.
package com.brilano.sdk.nativead.unitgroup.api;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.brilano.sdk.core.api.BaseAd;
import com.brilano.sdk.nativead.api.ATNativeMaterial;
import com.brilano.sdk.nativead.api.ATNativePrepareExInfo;
import com.brilano.sdk.nativead.api.ATNativePrepareInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A loaded native ad and its material. By default prepare makes the click views report clicks and
 * records the impression on the main Looper; a network's ad may override it and call
 * notifyAdClicked / notifyAdImpression itself.
 */
public class CustomNativeAd extends BaseAd implements ATNativeMaterial {
    private String title;
    private String descriptionText;
    private String callToActionText;
    private String iconImageUrl;
    private String mainImageUrl;
    private int mainImageWidth;
    private int mainImageHeight;
    private List<String> imageUrlList;
    private Runnable onImpression;
    private Runnable onClick;
    private boolean impressed;

    public void prepare(View container, ATNativePrepareInfo prepareInfo) {
        List<View> clickViews = new ArrayList<>();
        if (prepareInfo != null && prepareInfo.getClickViewList() != null) {
            clickViews.addAll(prepareInfo.getClickViewList());
        }
        if (prepareInfo instanceof ATNativePrepareExInfo && ((ATNativePrepareExInfo) prepareInfo).getCreativeClickViewList() != null) {
            clickViews.addAll(((ATNativePrepareExInfo) prepareInfo).getCreativeClickViewList());
        }
        for (View view : clickViews) {
            view.setOnClickListener(v -> notifyAdClicked());
        }
        new Handler(Looper.getMainLooper()).post(this::notifyAdImpression);
    }

    /** Undoes prepare on the container's views. */
    public void clear(View view) {
    }

    public void destroy() {
    }

    public boolean isValid() {
        return true;
    }

    @Override
    public View getAdMediaView(Object... objects) {
        return null;
    }

    /** Set by the mediation before prepare: where impressions and clicks are reported. */
    public void internalSetEvents(Runnable onImpression, Runnable onClick) {
        this.onImpression = onImpression;
        this.onClick = onClick;
    }

    /** Counted once per ad. */
    public final void notifyAdImpression() {
        if (!impressed && onImpression != null) {
            impressed = true;
            onImpression.run();
        }
    }

    public final void notifyAdClicked() {
        if (onClick != null) {
            onClick.run();
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getDescriptionText() {
        return descriptionText;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    @Override
    public String getCallToActionText() {
        return callToActionText;
    }

    public void setCallToActionText(String callToActionText) {
        this.callToActionText = callToActionText;
    }

    @Override
    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    @Override
    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public void setMainImageUrl(String mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
    }

    @Override
    public int getMainImageWidth() {
        return mainImageWidth;
    }

    public void setMainImageWidth(int mainImageWidth) {
        this.mainImageWidth = mainImageWidth;
    }

    @Override
    public int getMainImageHeight() {
        return mainImageHeight;
    }

    public void setMainImageHeight(int mainImageHeight) {
        this.mainImageHeight = mainImageHeight;
    }

    @Override
    public List<String> getImageUrlList() {
        return imageUrlList;
    }

    public void setImageUrlList(List<String> imageUrlList) {
        this.imageUrlList = imageUrlList;
    }
}
