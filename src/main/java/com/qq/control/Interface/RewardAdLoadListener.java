package com.qq.control.Interface;

import com.qq.tools.obtainconfig.configBean.LtvBean;

/**
 * Both callbacks end with the ads group of the wrapper that reported.
 */
public interface RewardAdLoadListener {
    void onLoaded(LtvBean ltvBean, int group);

    void onLoadFailed(String errorMsg, int group);
}
