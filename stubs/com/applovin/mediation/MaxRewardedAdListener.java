// Stand-in for the AppLovin MAX SDK (com.applovin.mediation): not served; plain replacement that lets the project's code run.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
