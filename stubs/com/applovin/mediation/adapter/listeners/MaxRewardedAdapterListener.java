// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.adapter.listeners): not served; plain replacement that lets the project's code run.
package com.applovin.mediation.adapter.listeners;

import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxRewardedAdapterListener {
    void onRewardedAdLoaded();

    void onRewardedAdLoadFailed(MaxAdapterError error);

    void onRewardedAdDisplayFailed(MaxAdapterError error);
}
