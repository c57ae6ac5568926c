package com.qq.control.Interface;

import com.qq.tools.obtainconfig.configBean.LtvBean;

/**
 * Callbacks of an IInterCreater. Only the load callback carries the LtvBean.
 */
public interface InterAdListener {
    void onAdLoad(LtvBean ltvBean);

    void onLoadFailed(String errorMsg);

    void onImpression();

    void onPlayFailed(String errorMsg);

    void onClick();

    void onClose();
}
