/*
 * Callbacks a native source uses to report its lifecycle. onAdLoad hands over the loaded View with
 * its LtvBean, while the two failure callbacks carry only codes, messages or a placement id.
 */
package com.qq.control.Interface;

import android.view.View;

import com.qq.tools.obtainconfig.configBean.LtvBean;

public interface NativeManagerListener {
    void onNativeRequest();

    void onAdLoad(LtvBean ltvBean,View view);

    void onNativeImpression(LtvBean ltvBean);

    void onClick(LtvBean ltvBean);

    void onClose(LtvBean ltvBean);

    void onPlayFailed(String errorMsg, String placementId);

    void onLoadFailed(int errorCode, String errorMsg);

    void onAdUserLtv(LtvBean ltvBean);
}
