/*
 * Binds the data of an ATNativeMaterial into a banner layout that the caller supplies and records
 * the bound views in an ATNativePrepareInfo. Each text, icon, rating, media and logo element is
 * shown, and usually registered, when the material has data for it, and hidden when it does not.
 * The main media is picked in a fixed order: the SDK media view, then a multi-image list, then a
 * single image URL, then nothing. It is scaled to fit an 80 x 50 dp box without cropping, using
 * the same math as getScaledLayoutParams. Views meant to take clicks are gathered in one list that
 * is handed to the prepare info at the end; printNativeAdMaterial only logs the material before
 * binding starts.
 */
package com.qq.ads.topon;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.qq.ads.R;
import com.qq.tools.Util_Loggers;
import com.qq.tools.internal.Util_Density;
import com.brilano.sdk.core.api.IATAdvertiserInfoOperate;
import com.brilano.sdk.nativead.api.ATNativeImageView;
import com.brilano.sdk.nativead.api.ATNativeMaterial;
import com.brilano.sdk.nativead.api.ATNativePrepareExInfo;
import com.brilano.sdk.nativead.api.ATNativePrepareInfo;

import java.util.ArrayList;
import java.util.List;

public class ToponBannerRenderUtil {
    // 日志 TAG
    private static final String TAG = "BannerRenderUtil";

    /**
     * 绑定信息流广告视图
     *
     * @param context      Context
     * @param adMaterial   从 ATNativeAd 获取的广告素材对象
     * @param renderView   广告渲染视图
     * @param nativePrepareInfo 广告点击相关参数信息，为 null 时新建
     */
    public static void bindBannerRenderView(final Context context, ATNativeMaterial adMaterial,
                                            View renderView, ATNativePrepareInfo nativePrepareInfo) {
        // 绘制前调试输出素材信息
        printNativeAdMaterial(adMaterial);

        // 1. 设置边距（padding）
        int padding = dip2px(context, 5);
        renderView.setPadding(padding, padding, padding, padding);

        // 2. 从自定义布局中查找各个视图组件
        TextView titleView = (TextView) renderView.findViewById(R.id.native_ad_title);
        TextView descView = (TextView) renderView.findViewById(R.id.native_ad_desc);
        TextView installBtnView = (TextView) renderView.findViewById(R.id.native_ad_install_btn);
        TextView fromTV = (TextView) renderView.findViewById(R.id.native_ad_from);
        FrameLayout iconViewLayout = (FrameLayout) renderView.findViewById(R.id.native_ad_image);


        FrameLayout imageAreaLayout = (FrameLayout) renderView.findViewById(R.id.native_ad_content_image_area);
        ATNativeImageView adLogoView = (ATNativeImageView) renderView.findViewById(R.id.native_ad_logo);
        View closeView = renderView.findViewById(R.id.native_ad_close);
        RatingBar ratingStartView = (RatingBar)renderView.findViewById(R.id.rat_start);
        TextView domainView =(TextView) renderView.findViewById(R.id.native_ad_domain);
        TextView warningView = (TextView) renderView.findViewById(R.id.native_ad_warning);
        FrameLayout privacyInformationIconLayout = (FrameLayout) renderView.findViewById(R.id.native_ad_logo_container);
        Log.d(TAG, "Start rendering banner ad");

        // 3. 组装素材，将 ATNativeMaterial 的数据绑定到视图上
        Log.d(TAG, "MediaView exist: " + (adMaterial.getAdMediaView(imageAreaLayout) != null) );
        Log.d(TAG, "IconView exist: " + (adMaterial.getAdIconView() != null));
        Log.d(TAG, "MainImageUrl: " + adMaterial.getMainImageUrl());
        Log.d(TAG, "adLogoContainer: " + adMaterial.getMainImageUrl());


        // A null argument is replaced by a local object so the registration calls below still run;
        // a caller only sees the registrations through a prepare info it passed in.
        if (nativePrepareInfo == null) {
            nativePrepareInfo = new ATNativePrepareInfo();
        }

        // Collects every view that should react to ad clicks. It is given to nativePrepareInfo
        // only after all elements are bound, so a new clickable element has to be added before
        // that point.
        List<View> clickViewList = new ArrayList<>();
        TextView advertiserView = (TextView)renderView.findViewById(R.id.native_advertiser_icon);
        // 标题
        String temptitle = adMaterial.getTitle();
        // Each text field follows the same pattern: with text it is filled, registered, made
        // clickable and shown; with null or empty text it becomes GONE and takes no space in the
        // layout.
        if (!TextUtils.isEmpty(temptitle)) {
            titleView.setText(temptitle);
            titleView.setSelected(true);
            nativePrepareInfo.setTitleView(titleView);
            clickViewList.add(titleView);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // 描述
        String descriptionText = adMaterial.getDescriptionText();
        if (!TextUtils.isEmpty(descriptionText)) {
            descView.setText(descriptionText);
            descView.setSelected(true);
            nativePrepareInfo.setDescView(descView);
            clickViewList.add(descView);
            descView.setVisibility(View.VISIBLE);
        } else {
            descView.setVisibility(View.GONE);
        }
        //number Start
        if (adMaterial.getStarRating()>0){
            ratingStartView.setVisibility(View.VISIBLE);
            float numberStart = adMaterial.getStarRating().floatValue();
            ratingStartView.setRating(numberStart);
            Util_Loggers.LogE("ads","native rating start ="+numberStart);
        }else{
            ratingStartView.setVisibility(View.GONE);
        }
        // Icon
        View adiconView = adMaterial.getAdIconView();
        String iconImageUrl = adMaterial.getIconImageUrl();
        // Clearing first keeps a second binding of the same renderView from stacking a new icon
        // next to the old one.
        iconViewLayout.removeAllViews();
        ATNativeImageView iconImageView = new ATNativeImageView(context);
        // An icon view supplied by the material wins and is fixed at 40 x 40 dp; otherwise the URL
        // is loaded into the new ATNativeImageView. With neither, the area is INVISIBLE rather
        // than GONE, so it keeps its space.
        if (adiconView != null) {
            iconViewLayout.addView(adiconView, new FrameLayout.LayoutParams(
                    Util_Density.dip2px(context, 40f), Util_Density.dip2px(context, 40f)));
            nativePrepareInfo.setIconView(adiconView);
            clickViewList.add(adiconView);
            iconViewLayout.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(iconImageUrl)) {
            iconViewLayout.addView(iconImageView);
            iconImageView.setImage(iconImageUrl);
            nativePrepareInfo.setIconView(iconImageView);
            clickViewList.add(iconImageView);
            iconViewLayout.setVisibility(View.VISIBLE);
        } else {
            iconViewLayout.setVisibility(View.INVISIBLE);
        }
        // Button
        String callToActionText = adMaterial.getCallToActionText();
        if (!TextUtils.isEmpty(callToActionText)) {
            installBtnView.setText(callToActionText);
            nativePrepareInfo.setCtaView(installBtnView);
            clickViewList.add(installBtnView);
            installBtnView.setVisibility(View.VISIBLE);
        } else {
            installBtnView.setVisibility(View.GONE);
        }
        // 主素材：处理 mediaView 或动态创建 ImageView 作为 mainImageView
        int originalImageWidth = Util_Density.dip2px(context, 80f);  // 容器宽度
        int originalImageHeight = Util_Density.dip2px(context, 50f); // 容器高度
        int assetWidth = adMaterial.getMainImageWidth();   // 广告素材宽度
        int assetHeight = adMaterial.getMainImageHeight();  // 广告素材高度
        // Removes media from an earlier binding so that only the one chosen below remains.
        imageAreaLayout.removeAllViews();
        // 优先使用媒体视图
        View mediaView = adMaterial.getAdMediaView(imageAreaLayout);
        if (mediaView != null) {
            // A view can have only one parent, and adding one that still has a parent throws
            // IllegalStateException, so it is detached first.
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            // 创建容器用于适配视图大小
            ViewGroup wrapperLayout = new FrameLayout(context);
            FrameLayout.LayoutParams wrapperLayoutParams = new FrameLayout.LayoutParams(originalImageWidth, originalImageHeight);
            wrapperLayoutParams.gravity = Gravity.CENTER; // 居中
            // 计算视图宽高等比例缩放
            FrameLayout.LayoutParams mediaViewLayoutParams;
            // Fits the media inside the box: the smaller of the two ratios is used for both sides,
            // so neither side exceeds the box. The worked numbers in getScaledLayoutParams apply
            // here too.
            if (assetWidth > 0 && assetHeight > 0) {
                // 计算缩放比例，确保图片不会被裁剪
                float scaleX = (float) originalImageWidth / assetWidth;
                float scaleY = (float) originalImageHeight / assetHeight;
                float scale = Math.min(scaleX, scaleY);
                int scaledWidth = (int) (assetWidth * scale);
                int scaledHeight = (int) (assetHeight * scale);
                mediaViewLayoutParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.CENTER);
            } else {
                // 无素材宽高，使用 MATCH_PARENT 填充
                mediaViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            }
            wrapperLayout.addView(mediaView, mediaViewLayoutParams);// 将适配后的视图添加到容器，再将容器添加到 contentArea
            imageAreaLayout.addView(wrapperLayout, wrapperLayoutParams);
            // 添加点击事件（mediaView 点击触发）
            clickViewList.add(mediaView);
            // 显示 contentArea
            imageAreaLayout.setVisibility(View.VISIBLE);
            Util_Loggers.LogE("ads", "Using mediaView, scaling adaptation inserted successfully");
        } else {
            // 使用网络大图或多图
            List<String> imageUrlList = adMaterial.getImageUrlList();
            // The multi-image view is used only for more than one URL; a list with a single URL
            // falls through to the getMainImageUrl check.
            if (imageUrlList != null && imageUrlList.size() > 1) {
                ToponMutiImageView mutiImageView = new ToponMutiImageView(context);
                mutiImageView.setImageList(imageUrlList, assetWidth, assetHeight);
                imageAreaLayout.addView(mutiImageView, getScaledLayoutParams(originalImageWidth, originalImageHeight, assetWidth, assetHeight)); // 使用适配方法
                // 添加到可点击视图列表
                clickViewList.add(mutiImageView);
                // 设置主素材视图
                nativePrepareInfo.setMainImageView(mutiImageView);
                // 显示 contentArea
                imageAreaLayout.setVisibility(View.VISIBLE);
                Util_Loggers.LogE("ads", "Using imageList to load multi-image, scaling adaptation successful");
            } else if (!TextUtils.isEmpty(adMaterial.getMainImageUrl())) {
                ATNativeImageView mainImageView = new ATNativeImageView(context);
                mainImageView.setImage(adMaterial.getMainImageUrl());
                imageAreaLayout.addView(mainImageView, getScaledLayoutParams(originalImageWidth, originalImageHeight, assetWidth, assetHeight)); // 使用适配方法
                // 添加到可点击视图列表
                clickViewList.add(mainImageView);
                // 设置主素材视图
                nativePrepareInfo.setMainImageView(mainImageView);
                // 显示 contentArea
                imageAreaLayout.setVisibility(View.VISIBLE);
                Util_Loggers.LogE("ads", "Using main image mainImageUrl to load, scaling adaptation successful");
            } else {
                // With no media view, no image list and no main URL, the area is GONE and no main
                // image is registered.
                imageAreaLayout.setVisibility(View.GONE);
                Util_Loggers.LogE("ads", "No media resources, hiding contentArea");
            }
        }
        // 设置 AdChoice Ｌｏｇｏ
        View adLogoViewTmp = adMaterial.getAdLogoView();
        // An AdChoice view supplied by the material replaces the container's content. Otherwise
        // the container is hidden and the layout's own logo view is used: a URL is loaded and
        // registered with the prepare info, a bitmap is shown without being registered, and with
        // neither the view is cleared and hidden.
        if (adLogoViewTmp != null) {
            privacyInformationIconLayout.setVisibility(View.VISIBLE);
            privacyInformationIconLayout.removeAllViews();
            privacyInformationIconLayout.addView(adLogoViewTmp);
        } else {
            privacyInformationIconLayout.setVisibility(View.GONE);
            // AdChoice 图标 URL
            String logoUrl = adMaterial.getAdChoiceIconUrl();
            // AdChoice 位图
            Bitmap adLogo = adMaterial.getAdLogo();
            if (!TextUtils.isEmpty(logoUrl)) {
                adLogoView.setImage(logoUrl);
                nativePrepareInfo.setAdLogoView(adLogoView);
                adLogoView.setVisibility(View.VISIBLE);
            } else if (adLogo != null) {
                adLogoView.setImageBitmap(adLogo);
                adLogoView.setVisibility(View.VISIBLE);
            } else {
                adLogoView.setImageBitmap(null);
                adLogoView.setVisibility(View.GONE);
            }
        }


        // 设置from文本
        String from = adMaterial.getAdFrom();
        if (!TextUtils.isEmpty(from)) {
            fromTV.setText(from);
            fromTV.setVisibility(View.VISIBLE);
        } else {
            fromTV.setVisibility(View.GONE);
        }
        // Registered even when the text is empty and the view is GONE, unlike the other text
        // fields.
        nativePrepareInfo.setAdFromView(fromTV);
        //advertiser Logo
        final IATAdvertiserInfoOperate advertiserInfoOperate = adMaterial.getAdvertiserInfoOperate();
        if ( advertiserInfoOperate == null) {
            advertiserView.setVisibility(View.GONE);
        } else {
            advertiserView.setVisibility(View.VISIBLE);
            advertiserView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    advertiserInfoOperate.showAdvertiserInfoDialog(advertiserView, true);}
            });
        }
        // 4. 设置 AdChoice Ｌｏｇｏ的布局参数,
        FrameLayout.LayoutParams adLogoParams = new FrameLayout.LayoutParams(dip2px(context, 40), dip2px(context, 10));
        adLogoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT; // 放在右下角
        nativePrepareInfo.setChoiceViewLayoutParams(adLogoParams);
        // 5. 设置关闭按钮（closeView）
        nativePrepareInfo.setCloseView(closeView);
        String domain = adMaterial.getDomain();
        // Domain and warning follow the text-field pattern: with text they are shown, registered
        // and made clickable; without text they are GONE.
        if (!TextUtils.isEmpty(domain)){
            domainView.setVisibility(View.VISIBLE);
            domainView.setText(domain);
            clickViewList.add(domainView);
            nativePrepareInfo.setDomainView(domainView);
        }else{
            domainView.setVisibility(View.GONE);
        }
        String warning = adMaterial.getWarning();
        if(!TextUtils.isEmpty(warning)){
            warningView.setVisibility(View.VISIBLE);
            warningView.setText(warning);
            clickViewList.add(warningView);
            nativePrepareInfo.setWarningView(warningView);
        }else{
            warningView.setVisibility(View.GONE);
        }

        // 6. 设置可点击视图列表
        nativePrepareInfo.setClickViewList(clickViewList);
        // 7. 若为 ATNativePrepareExInfo，设置创意可点击视图列表
        if (nativePrepareInfo instanceof ATNativePrepareExInfo) {
            List<View> creativeClickViewList = new ArrayList<>();
            creativeClickViewList.add(installBtnView); // 默认一个按钮可点击
            ((ATNativePrepareExInfo) nativePrepareInfo).setCreativeClickViewList(creativeClickViewList);
        }
        Util_Loggers.LogE("Rendering finished?");
    }
    /**
     * 将 dp 转换为 px
     */
    public static int dip2px(Context context, float dipValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values; for
        // example, 5 dp at density 2.75 is 13.75 + 0.5 = 14.25, giving 14.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 获取适配后的布局参数，实现等比例缩放且居中显示
     *
     * @param containerWidth  容器宽度
     * @param containerHeight 容器高度
     * @param assetWidth      素材宽度
     * @param assetHeight     素材高度
     * @return                适配后的 FrameLayout.LayoutParams
     */
    private static FrameLayout.LayoutParams getScaledLayoutParams(int containerWidth, int containerHeight, int assetWidth, int assetHeight) {
        // Fits the asset inside the container, keeping its aspect ratio, and centers it. Example:
        // container 80 x 50 px, asset 1600 x 400 gives scaleX 0.05 and scaleY 0.125, so scale is
        // 0.05 and the result is 80 x 20. If either asset side is 0 or negative, the container
        // size is used as is.
        if (assetWidth > 0 && assetHeight > 0) {
            // 计算缩放比例，确保图片不会被裁剪
            float scaleX = (float) containerWidth / assetWidth;
            float scaleY = (float) containerHeight / assetHeight;
            float scale = Math.min(scaleX, scaleY);

            int scaledWidth = (int) (assetWidth * scale);
            int scaledHeight = (int) (assetHeight * scale);

            return new FrameLayout.LayoutParams(
                    scaledWidth, scaledHeight, Gravity.CENTER);
        } else {
            // 无素材宽高，使用容器尺寸
            return new FrameLayout.LayoutParams(containerWidth, containerHeight, Gravity.CENTER);
        }
    }

    /**
     * 打印广告素材信息
     *
     * @param nativeMaterial ATNativeMaterial 广告素材对象
     */
    private static void printNativeAdMaterial(ATNativeMaterial nativeMaterial) {
        // A null material logs nothing.
        if (nativeMaterial == null) return;

        // getAdType is a string here: "1" and "2" get their own log line, and any other value is
        // logged as unknown.
        switch (nativeMaterial.getAdType()) {
            case "1":
                Util_Loggers.LogE("Ad source type: Video, video duration: " + nativeMaterial.getVideoDuration());
                break;
            case "2":
                Util_Loggers.LogE("Ad source type: Image");
                break;
            default:
                Util_Loggers.LogE("Ad source type: Unknown");
                break;
        }

        // There is no default branch, so native types other than 1 and 2 log nothing here.
        switch (nativeMaterial.getNativeType()) {
            case 1:
                Util_Loggers.LogE("Native type: Feed");
                break;
                case 2:
                    Util_Loggers.LogE("Native type: Patch");
                    break;

        }

        // One log entry listing every getter value. It uses the no-argument getAdMediaView, not
        // the container-aware call used when binding.
        String logString = "show native material:"
                + "\nadMaterial:" + nativeMaterial
                + "\ngetTitle:" + nativeMaterial.getTitle()
                + "\ngetDescriptionText:" + nativeMaterial.getDescriptionText()
                + "\ngetNativeType:" + nativeMaterial.getNativeType()
                + "\ngetAdMediaView:" + nativeMaterial.getAdMediaView()
                + "\ngetAdIconView:" + nativeMaterial.getAdIconView()
                + "\ngetIconImageUrl:" + nativeMaterial.getIconImageUrl()
                + "\ngetMainImageUrl:" + nativeMaterial.getMainImageUrl()
                + "\ngetMainImageWidth:" + nativeMaterial.getMainImageWidth()
                + "\ngetMainImageHeight:" + nativeMaterial.getMainImageHeight()
                + "\ngetVideoWidth:" + nativeMaterial.getVideoWidth()
                + "\ngetVideoHeight:" + nativeMaterial.getVideoHeight()
                + "\ngetAppPrice:" + nativeMaterial.getAppPrice()
                + "\ngetAppCommentNum:" + nativeMaterial.getAppCommentNum()
                + "\ngetCallToActionText:" + nativeMaterial.getCallToActionText()
                + "\ngetStarRating:" + nativeMaterial.getStarRating()
                + "\ngetVideoUrl:" + nativeMaterial.getVideoUrl()
                + "\ngetAdChoiceIconUrl:" + nativeMaterial.getAdChoiceIconUrl()
                + "\ngetAdFrom:" + nativeMaterial.getAdFrom()
                + "\ngetImageUrlList:" + nativeMaterial.getImageUrlList()
                + "\ngetNetworkInfoMap:" + nativeMaterial.getNetworkInfoMap()
                + "\ngetAdAppInfo:" + nativeMaterial.getAdAppInfo()
                + "\ngetNativeAdInteractionType:" + nativeMaterial.getNativeAdInteractionType()
                + "\ngetVideoDuration:" + nativeMaterial.getVideoDuration()
                + "\ngetAdvertiserName:" + nativeMaterial.getAdvertiserName()
                + "\ngetNativeType:" + nativeMaterial.getNativeType()
                + "\ngetAdType:" + nativeMaterial.getAdType()
                + "\ngetNativeCustomVideo:" + nativeMaterial.getNativeCustomVideo()
                + "\ngetAdLogo:" + nativeMaterial.getAdLogo()
                + "\ngetNativeExpressWidth:" + nativeMaterial.getNativeExpressWidth()
                + "\ngetNativeExpressHeight" + nativeMaterial.getNativeExpressHeight()
                + "\n";

        Util_Loggers.LogE(logString);
    }
}
