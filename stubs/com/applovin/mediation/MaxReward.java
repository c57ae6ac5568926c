// Stand-in for the AppLovin MAX SDK (com.applovin.mediation): not served; plain replacement that lets the project's code run.
package com.applovin.mediation;

/** The reward granted for a watched rewarded ad; the project reads nothing from it. */
public class MaxReward {
}
