/*
 * Events of a shown reward video: open, play failure, click, completion, reward and close, with
 * text where given.
 */
package com.qq.control.Interface;

public interface RewardVideoStateListener {
    void onOpen();

    void onPlayFailed(String errorMsg);

    void onClick();

    void onComplete(String msg);

    void onUserRewarded(String rewardInfo);

    void onClose();
}
