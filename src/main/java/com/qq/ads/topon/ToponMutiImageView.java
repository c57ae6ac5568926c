package com.qq.ads.topon;

import android.content.Context;
import android.widget.LinearLayout;

import com.brilano.sdk.nativead.api.ATNativeImageView;

import java.util.List;

/**
 * Shows the images of a multi-image native ad side by side, in columns of equal width.
 */
public class ToponMutiImageView extends LinearLayout {
    /**
     * Height to width of one image, 0 while the asset size is unknown.
     */
    private float mImageRatio;

    public ToponMutiImageView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces the shown images. imageWidth and imageHeight are the asset size of one image; when
     * both are positive and the parent does not fix the height, each column keeps that ratio.
     */
    public void setImageList(List<String> imageUrlList, int imageWidth, int imageHeight) {
        removeAllViews();
        mImageRatio = imageWidth > 0 && imageHeight > 0 ? (float) imageHeight / imageWidth : 0;
        for (String url : imageUrlList) {
            ATNativeImageView imageView = new ATNativeImageView(getContext());
            imageView.setImage(url);
            addView(imageView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Two 1200x628 images in a 1000 px wide view give columns of 500 px and a height of 261 px.
        if (mImageRatio > 0 && getChildCount() > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int columnWidth = MeasureSpec.getSize(widthMeasureSpec) / getChildCount();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (columnWidth * mImageRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
