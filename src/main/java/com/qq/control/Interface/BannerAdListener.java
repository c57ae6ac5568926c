package com.qq.control.Interface;

import com.qq.tools.obtainconfig.configBean.LtvBean;

/**
 * Callbacks from a banner implementation to BannerWrapper. onError carries the network's error
 * code and description, onFailed a message only.
 */
public interface BannerAdListener {
    void onLoaded();

    void onError(String errorCode, String errorDescription);

    void onFailed(String errorMessage);

    void onClick();

    void onImpression(LtvBean ltvBean);

    void onClose();

    void onAdUserLtv(LtvBean ltvBean);
}
