/*
 * Interstitial load outcome: an LtvBean on success, a message otherwise.
 */
package com.qq.control.Interface;

import com.qq.tools.obtainconfig.configBean.LtvBean;

public interface InterAdLoadListener {
    void onLoaded(LtvBean ltvBean);

    void onLoadFailed(String errorMsg);
}
