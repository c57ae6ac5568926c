/*
 * Callbacks a splash source uses to report its lifecycle. Load and impression carry the LtvBean
 * and placement id, while click, close and display failure take no arguments.
 */
package com.qq.control.Interface;

import com.qq.tools.obtainconfig.configBean.LtvBean;

public interface SplashManagerListener {
    void onSplashRequest(String placementId,LtvBean ltvBean);

    void onAdLoad(LtvBean ltvBean,String placementId);

    void onFailed(int errorCode, String errorMsg, String placementId);
    
    void onAdDisplayFailed();

    void onSplashImpression(LtvBean ltvBean,String placementId);

    void onClick();

    void onClose();

    void onAdUserLtv(LtvBean ltvBean);
}
