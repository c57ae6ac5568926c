package com.qq.control.Interface;

import android.view.View;

/**
 * Callbacks of an INativeCreater. The load callback hands over the ad view.
 */
public interface NativeAdListener {
    void onAdLoad(View view);

    void onLoadFailed(String errorMsg);

    void onImpression();

    void onPlayFailed(String errorMsg);

    void onClick();

    void onClose();
}
