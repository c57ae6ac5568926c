/*
 * Callbacks a rewarded source uses to report its request, load, show, click, close, reward,
 * failure and revenue events. Every call carries the LtvBean and an int nextRvIndex, and all but
 * onAdUserLtv also carry the placement id.
 */
package com.qq.control.Interface;

import com.qq.tools.obtainconfig.configBean.LtvBean;

public interface RvManagerListener {
    void onRewardVideoRequest(String placementId,LtvBean ltvBean,int nextRvIndex);

    /**
     * Only the loaded callback reports a network String.
     */
    void onRewardVideoLoaded(String placementId,LtvBean ltvBean,String network,int nextRvIndex);

    /**
     * Load and play failures add an int code and a message; these and the show, click, close and
     * reward callbacks also carry a rewardTrigger string.
     */
    void onRewardVideoLoadedFailed(String placementId, LtvBean ltvBean,int errorCode, String errorMsg,String rewardTrigger,int nextRvIndex);

    void onRewardVideoShow(String placementId, LtvBean ltvBean,String rewardTrigger,int nextRvIndex);

    void onRewardVideoClick(String placementId, LtvBean ltvBean,String rewardTrigger,int nextRvIndex);

    void onRewardVideoClose(String placementId, LtvBean ltvBean,String rewardTrigger,int nextRvIndex);

    void onUserRewarded(String placementId, LtvBean ltvBean,String rewardTrigger,int nextRvIndex);

    void onRewardVideoPlayFailed(String placementId, LtvBean ltvBean,int errorCode, String errorMsg,String rewardTrigger,int nextRvIndex);

    void onAdUserLtv(LtvBean ltvBean,int nextRvIndex);
}
