package com.qq.ads.topon;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.qq.ads.R;
import com.brilano.sdk.core.api.IATAdvertiserInfoOperate;
import com.brilano.sdk.nativead.api.ATNativeImageView;
import com.brilano.sdk.nativead.api.ATNativeMaterial;
import com.brilano.sdk.nativead.api.ATNativePrepareExInfo;
import com.brilano.sdk.nativead.api.ATNativePrepareInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the self-render native layouts (layout_native_self, layout_native_self_mix) from an
 * ATNativeMaterial. It reads the same view ids as ToponBannerRenderUtil, but the main media spans
 * the full width instead of an 80x50 dp box.
 */
public class ToponSelfRenderViewUtil {

    /**
     * Only shown views are registered with nativePrepareInfo and made clickable. A null
     * nativePrepareInfo gets a local one, which the caller does not see.
     */
    public static void bindSelfRenderView(Context context, ATNativeMaterial adMaterial,
                                          View selfRenderView, ATNativePrepareInfo nativePrepareInfo) {
        if (nativePrepareInfo == null) {
            nativePrepareInfo = new ATNativePrepareInfo();
        }
        List<View> clickViewList = new ArrayList<>();

        TextView titleView = selfRenderView.findViewById(R.id.native_ad_title);
        TextView descView = selfRenderView.findViewById(R.id.native_ad_desc);
        TextView ctaView = selfRenderView.findViewById(R.id.native_ad_install_btn);
        TextView fromView = selfRenderView.findViewById(R.id.native_ad_from);
        TextView domainView = selfRenderView.findViewById(R.id.native_ad_domain);
        TextView warningView = selfRenderView.findViewById(R.id.native_ad_warning);
        TextView advertiserView = selfRenderView.findViewById(R.id.native_advertiser_icon);
        RatingBar ratingView = selfRenderView.findViewById(R.id.rat_start);
        FrameLayout iconArea = selfRenderView.findViewById(R.id.native_ad_image);
        FrameLayout contentArea = selfRenderView.findViewById(R.id.native_ad_content_image_area);
        FrameLayout logoContainer = selfRenderView.findViewById(R.id.native_ad_logo_container);
        ATNativeImageView logoView = selfRenderView.findViewById(R.id.native_ad_logo);

        if (bindText(titleView, adMaterial.getTitle(), clickViewList)) {
            nativePrepareInfo.setTitleView(titleView);
        }
        if (bindText(descView, adMaterial.getDescriptionText(), clickViewList)) {
            nativePrepareInfo.setDescView(descView);
        }
        if (bindText(ctaView, adMaterial.getCallToActionText(), clickViewList)) {
            nativePrepareInfo.setCtaView(ctaView);
        }
        if (bindText(domainView, adMaterial.getDomain(), clickViewList)) {
            nativePrepareInfo.setDomainView(domainView);
        }
        if (bindText(warningView, adMaterial.getWarning(), clickViewList)) {
            nativePrepareInfo.setWarningView(warningView);
        }
        // The from text is not clickable; its view is registered even when hidden.
        bindText(fromView, adMaterial.getAdFrom(), null);
        nativePrepareInfo.setAdFromView(fromView);

        Double rating = adMaterial.getStarRating();
        if (rating != null && rating > 0) {
            ratingView.setRating(rating.floatValue());
            ratingView.setVisibility(View.VISIBLE);
        } else {
            ratingView.setVisibility(View.GONE);
        }

        // Icon: the network's own view first, else an image loaded from the URL. The area is
        // emptied first so a reused layout does not keep the previous ad's icon.
        iconArea.removeAllViews();
        View iconView = adMaterial.getAdIconView();
        if (iconView == null && !TextUtils.isEmpty(adMaterial.getIconImageUrl())) {
            ATNativeImageView iconImageView = new ATNativeImageView(context);
            iconImageView.setImage(adMaterial.getIconImageUrl());
            iconView = iconImageView;
        }
        if (iconView != null) {
            iconArea.addView(iconView);
            nativePrepareInfo.setIconView(iconView);
            clickViewList.add(iconView);
            iconArea.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space so the text beside it does not move.
            iconArea.setVisibility(View.INVISIBLE);
        }

        // Main media: video or media view, else several images, else the main image.
        contentArea.removeAllViews();
        int assetWidth = adMaterial.getMainImageWidth();
        int assetHeight = adMaterial.getMainImageHeight();
        View mediaView = adMaterial.getAdMediaView(contentArea);
        List<String> imageUrlList = adMaterial.getImageUrlList();
        View mainView = null;
        if (mediaView != null) {
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            contentArea.addView(mediaView, fullWidthParams(context, assetWidth, assetHeight));
            clickViewList.add(mediaView);
        } else if (imageUrlList != null && imageUrlList.size() > 1) {
            ToponMutiImageView mutiImageView = new ToponMutiImageView(context);
            mutiImageView.setImageList(imageUrlList, assetWidth, assetHeight);
            contentArea.addView(mutiImageView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            mainView = mutiImageView;
        } else if (!TextUtils.isEmpty(adMaterial.getMainImageUrl())) {
            ATNativeImageView mainImageView = new ATNativeImageView(context);
            mainImageView.setImage(adMaterial.getMainImageUrl());
            contentArea.addView(mainImageView, fullWidthParams(context, assetWidth, assetHeight));
            mainView = mainImageView;
        }
        if (mainView != null) {
            nativePrepareInfo.setMainImageView(mainView);
            clickViewList.add(mainView);
        }
        contentArea.setVisibility(contentArea.getChildCount() > 0 ? View.VISIBLE : View.GONE);

        // AdChoices: the network's logo view, else the layout's image view with the URL or bitmap.
        View networkLogoView = adMaterial.getAdLogoView();
        if (networkLogoView != null) {
            logoContainer.removeAllViews();
            logoContainer.addView(networkLogoView);
            logoContainer.setVisibility(View.VISIBLE);
            logoView.setImageBitmap(null);
            logoView.setVisibility(View.GONE);
        } else {
            logoContainer.setVisibility(View.GONE);
            String logoUrl = adMaterial.getAdChoiceIconUrl();
            Bitmap logoBitmap = adMaterial.getAdLogo();
            if (!TextUtils.isEmpty(logoUrl)) {
                logoView.setImage(logoUrl);
                nativePrepareInfo.setAdLogoView(logoView);
                logoView.setVisibility(View.VISIBLE);
            } else if (logoBitmap != null) {
                logoView.setImageBitmap(logoBitmap);
                logoView.setVisibility(View.VISIBLE);
            } else {
                logoView.setImageBitmap(null);
                logoView.setVisibility(View.GONE);
            }
        }
        FrameLayout.LayoutParams choiceParams = new FrameLayout.LayoutParams(
                ToponBannerRenderUtil.dip2px(context, 40), ToponBannerRenderUtil.dip2px(context, 10));
        choiceParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        nativePrepareInfo.setChoiceViewLayoutParams(choiceParams);

        final IATAdvertiserInfoOperate advertiserInfoOperate = adMaterial.getAdvertiserInfoOperate();
        if (advertiserInfoOperate == null) {
            advertiserView.setVisibility(View.GONE);
        } else {
            advertiserView.setVisibility(View.VISIBLE);
            advertiserView.setOnClickListener(view -> advertiserInfoOperate.showAdvertiserInfoDialog(advertiserView, true));
        }

        nativePrepareInfo.setCloseView(selfRenderView.findViewById(R.id.native_ad_close));
        nativePrepareInfo.setClickViewList(clickViewList);
        if (nativePrepareInfo instanceof ATNativePrepareExInfo) {
            List<View> creativeClickViewList = new ArrayList<>();
            if (ctaView.getVisibility() == View.VISIBLE) {
                creativeClickViewList.add(ctaView);
            }
            ((ATNativePrepareExInfo) nativePrepareInfo).setCreativeClickViewList(creativeClickViewList);
        }
    }

    /**
     * Shows the text and adds the view to clickViewList (when given), or hides the view when the
     * text is empty.
     */
    private static boolean bindText(TextView view, String text, List<View> clickViewList) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
            return false;
        }
        view.setText(text);
        view.setVisibility(View.VISIBLE);
        if (clickViewList != null) {
            clickViewList.add(view);
        }
        return true;
    }

    /**
     * Full width; the height follows the asset's ratio on the screen width, e.g. 1200x628 on a
     * 1080 px screen gives 565 px. Without an asset size the view wraps its content.
     */
    private static FrameLayout.LayoutParams fullWidthParams(Context context, int assetWidth, int assetHeight) {
        int height = FrameLayout.LayoutParams.WRAP_CONTENT;
        if (assetWidth > 0 && assetHeight > 0) {
            height = context.getResources().getDisplayMetrics().widthPixels * assetHeight / assetWidth;
        }
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.CENTER);
    }
}
