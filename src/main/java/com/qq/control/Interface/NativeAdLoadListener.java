/*
 * Native load outcome: the ad view, or an error code and message.
 */
package com.qq.control.Interface;

import android.view.View;

public interface NativeAdLoadListener {
    void onLoaded(View view);

    void onLoadFailed(int errorCode, String errorMsg);
}
